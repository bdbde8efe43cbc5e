/*
 * Holds one analytics event; createSignInShareEvent fixes the type and stamps the current
 * wall-clock time in milliseconds.
 */
package com.galmetra.lib.base.bean

/**
 * An analytics event.
 */
class EventStatisticsBean(val eventType: String, val eventCode: String, val time: Long) {
    companion object {
        @JvmStatic
        fun createSignInShareEvent(eventCode: String) = EventStatisticsBean("SIGN_IN_SHARE", eventCode, System.currentTimeMillis())
    }
}
