/*
 * A null-tolerant emptiness check for strings.
 */
package com.galmetra.android.mc.character;

public class StringUtils {
    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
