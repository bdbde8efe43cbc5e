/*
 * Holds at most one dialog in a shared field: showing always closes the previous one first, and
 * dismissLoading closes whatever is open.
 */
package com.galmetra.lib.base.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/**
 * One loading dialog at a time, shown over an Activity.
 */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun showLoading(context: Context) {
        dismissLoading()
        // Only a live Activity can host the dialog window; otherwise nothing shows.
        if (context !is Activity || context.isFinishing) {
            return
        }
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
            show()
        }
    }

    fun dismissLoading() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
