/*
 * Sets an activity's status bar colour and the shade of its icons.
 */
package com.galmetra.android.defaults.app.utils;

import android.app.Activity;
import android.view.View;

public class StatusBarUtil {
    /** Colours the status bar; lightIcons chooses dark icons for a light colour. */
    public static void setColor(Activity activity, int color, boolean lightIcons) {
        activity.getWindow().setStatusBarColor(color);
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared; the other system UI flags read above
        // are kept as they were.
        decor.setSystemUiVisibility(lightIcons ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
