/*
 * Chained calls collect the message and buttons in fields, then show builds and displays one
 * MaterialDialog from them; a button that was never set is left off.
 */
package com.galmetra.lib.base.utils

import android.content.Context
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

/**
 * A message dialog with a positive and a negative button, on material-dialogs.
 */
class MaterialDialogUtils(private val context: Context) {
    private var message: CharSequence? = null
    private var positive: Pair<CharSequence?, () -> Unit>? = null
    private var negative: Pair<CharSequence?, (() -> Unit)?>? = null

    fun message(text: CharSequence?) = apply { message = text }

    fun message(@StringRes res: Int) = message(context.getString(res))

    @JvmOverloads
    fun positiveButton(text: CharSequence?, click: () -> Unit = {}) = apply { positive = text to click }

    @JvmOverloads
    fun positiveButton(@StringRes res: Int, click: () -> Unit = {}) = positiveButton(context.getString(res), click)

    /**
     * A null action is allowed; the button's click then runs no code of its own.
     */
    fun negativeButton(text: CharSequence?, click: (() -> Unit)? = null) = apply { negative = text to click }

    fun show(): MaterialDialog = MaterialDialog(context).show {
        // Qualified so that it reads this builder's message field and not a member of the dialog
        // in scope.
        message(text = this@MaterialDialogUtils.message)
        positive?.let { (text, click) -> positiveButton(text = text) { click() } }
        negative?.let { (text, click) -> negativeButton(text = text) { click?.invoke() } }
    }
}
