/*
 * Detects rapid repeat clicks with one app-wide timestamp shared by every caller.
 */
package com.galmetra.android.mc.comp.listview;

import android.os.SystemClock;

public class TbcFastClickUtil {
    private static final long MIN_INTERVAL_MS = 500;
    /**
     * Starting at minus the interval means the first call is never fast, because uptime is never
     * negative.
     */
    private static long lastClick = -MIN_INTERVAL_MS;

    /** True for a click that comes within half a second after the one before. */
    public static boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        boolean fast = now >= lastClick && now - lastClick < MIN_INTERVAL_MS;
        // The timestamp is updated even on a fast click, so calls at 1000, 1300 and 1600 ms make
        // the last two fast.
        lastClick = now;
        return fast;
    }
}
