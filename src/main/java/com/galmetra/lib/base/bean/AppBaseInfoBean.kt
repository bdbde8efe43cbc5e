package com.galmetra.lib.base.bean

/**
 * App settings of the user's company.
 */
class AppBaseInfoBean {
    /** Name of the tip currency. */
    var coinName: String? = null

    /** Codes of the functions released to the company (see FunctionReleaseUtils). */
    var releasedFunctions: List<String>? = null
}
