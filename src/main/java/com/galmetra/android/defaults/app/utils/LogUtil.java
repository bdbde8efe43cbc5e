/*
 * Writes debug messages under one shared tag, only while the app's debug mode is on.
 */
package com.galmetra.android.defaults.app.utils;

import android.util.Log;

import com.galmetra.lib.base.constant.CommonConstant;

public class LogUtil {
    private static final String TAG = "galmetra";

    /** Logs in debug mode only. */
    public static void debug(String message) {
        if (CommonConstant.getDebugMode()) {
            Log.d(TAG, message);
        }
    }
}
