package com.galmetra.lib.base.bean

/**
 * App settings of the user's company.
 */
class AppBaseInfoBean {
    /** Name of the tip currency. */
    var coinName: String? = null
}
