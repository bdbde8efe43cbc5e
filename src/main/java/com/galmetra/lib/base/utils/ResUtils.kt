package com.galmetra.lib.base.utils

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils

/**
 * Resources of the app.
 */
object ResUtils {
    fun getString(@StringRes id: Int, vararg args: Any?): String = Utils.getApp().getString(id, *args)
}
