/*
 * Makes every toast short and always goes through the application context, whatever context the
 * caller passes in.
 */
package com.galmetra.android.defaults.alivc.utils;

import android.content.Context;
import android.widget.Toast;

public class FixedToastUtils {
    /** A short toast on the application context, so it outlives the screen that shows it. */
    public static void show(Context context, String message) {
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
