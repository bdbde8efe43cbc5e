/*
 * Screen callbacks a presenter drives: loading indicator and short messages.
 */
package com.galmetra.lib.base.base

/** What a presenter asks of its screen. */
interface IBaseView {
    fun showLoading()

    fun dismissLoading()

    fun showToast(msg: String?)
}
