/*
 * Release checks compare an enum constant's name, such as "TBC_COIN", with the server's released
 * codes.
 */
package com.galmetra.lib.base.utils

import com.galmetra.lib.base.GlobalData

/** Functions that a company may have released. */
enum class FunctionName {
    TBC_COIN,
    WECHAT_SHARE,
    COMMUNITY
}

/**
 * A function is released when its code is among the released functions of GlobalData's app settings.
 */
object FunctionReleaseUtils {
    /**
     * A null list counts as nothing released, so the result is false.
     */
    fun isReleaseFunction(function: FunctionName): Boolean =
        GlobalData.getInstance().appBaseInfo.releasedFunctions?.contains(function.name) == true
}
