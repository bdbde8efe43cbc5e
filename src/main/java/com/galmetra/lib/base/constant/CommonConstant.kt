/*
 * Keeps the debug switch in memory only, so each process start begins with it off; the accessors
 * are static for Java callers.
 */
package com.galmetra.lib.base.constant

/**
 * App-wide constants and settings.
 */
object CommonConstant {
    /** Debug mode setting: off unless the start or a run turns it on. */
    private var debugMode = false

    @JvmStatic
    fun getDebugMode(): Boolean = debugMode

    @JvmStatic
    fun setDebugMode(on: Boolean) {
        debugMode = on
    }
}
