/*
 * Formats with a new SimpleDateFormat on each call, in the default locale and time zone.
 */
package com.galmetra.lib.base.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** Formats [time] (ms) with [pattern]. */
    @JvmStatic
    fun transferLongToDate(pattern: String, time: Long): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
}
