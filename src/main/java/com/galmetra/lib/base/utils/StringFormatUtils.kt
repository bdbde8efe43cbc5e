/*
 * Formats through fixed lookup tables indexed from one, and colours a string resource with a span.
 */
package com.galmetra.lib.base.utils

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.blankj.utilcode.util.SpanUtils

object StringFormatUtils {
    /**
     * A Calendar.MONTH value, which counts from 0, needs 1 added first: 1 gives "Jan" and 12 gives
     * "Dec"; 0 or 13 throw ArrayIndexOutOfBoundsException.
     */
    private val ENGLISH_MONTHS = arrayOf("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
    /**
     * The index is the day minus 1, so Calendar.SUNDAY, which is 1, gives the first entry.
     */
    private val CHINA_DAYS_OF_WEEK = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /** The string [text] in the colour [color]. */
    @JvmStatic
    fun formatColorCharSequence(@StringRes text: Int, @ColorRes color: Int): CharSequence =
        SpanUtils().append(ResUtils.getString(text)).setForegroundColor(ResUtils.getColor(color)).create()

    /** 1-12 to the month's English name. */
    @JvmStatic
    fun formatEnglishMonth(month: Int): CharSequence = ENGLISH_MONTHS[month - 1]

    /** 1-7 (Sunday first, as Calendar.DAY_OF_WEEK) to the Chinese weekday. */
    @JvmStatic
    fun formatChinaDayOfWeek(day: Int): CharSequence = CHINA_DAYS_OF_WEEK[day - 1]
}
