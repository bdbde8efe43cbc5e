/*
 * Purposes for opening a web page; WEB_COURSE is the only kind.
 */
package com.galmetra.lib.base.constant

object WebBizConstant {
    /** What a web page is opened for. */
    enum class WebType {
        WEB_COURSE
    }
}
