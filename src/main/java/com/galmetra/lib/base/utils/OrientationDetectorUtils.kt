/*
 * Maps the angle the listener reports to a requested activity orientation, and angles between the
 * ranges change nothing; the listener reports only after enable() is called.
 */
package com.galmetra.lib.base.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.OrientationEventListener

/**
 * Turns the activity to follow the device, while the allowed check returns true.
 */
class OrientationDetectorUtils(private val activity: Activity) : OrientationEventListener(activity) {
    private var allowed: () -> Boolean = { true }

    fun setOnOrientationChangeAllowed(allowed: () -> Boolean) {
        this.allowed = allowed
    }

    override fun onOrientationChanged(degrees: Int) {
        if (degrees == ORIENTATION_UNKNOWN || !allowed()) return
        // Example: 75 gives reverse landscape, 270 landscape and 10 portrait; 45 or 180 return
        // without a change.
        val orientation = when (degrees) {
            in 60..120 -> ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            in 240..300 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            in 0..30, in 330..359 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> return
        }
        if (activity.requestedOrientation != orientation) {
            activity.requestedOrientation = orientation
        }
    }
}
