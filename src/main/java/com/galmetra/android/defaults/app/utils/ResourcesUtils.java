/*
 * Reads strings and colours through the application context, so callers need no Context of their
 * own.
 */
package com.galmetra.android.defaults.app.utils;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.Utils;

/** The app's resources. */
public class ResourcesUtils {
    public static String getString(int id) {
        return Utils.getApp().getString(id);
    }

    public static String getString(int id, Object... args) {
        // The args fill the resource's format placeholders, as String.format does.
        return Utils.getApp().getString(id, args);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(Utils.getApp(), id);
    }
}
