/*
 * Resolves through the application object, so any caller works without an Activity; colours use
 * the application's theme.
 */
package com.galmetra.lib.base.utils

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

/**
 * Resources of the app.
 */
object ResUtils {
    fun getString(@StringRes id: Int, vararg args: Any?): String = Utils.getApp().getString(id, *args)

    fun getColor(@ColorRes id: Int): Int = ContextCompat.getColor(Utils.getApp(), id)

    /**
     * Returns pixels, already scaled to the display.
     */
    fun getDimension(@DimenRes id: Int): Float = Utils.getApp().resources.getDimension(id)
}
