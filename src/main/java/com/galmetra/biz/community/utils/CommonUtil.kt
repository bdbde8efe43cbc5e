/*
 * Small view helpers for the community screens: a view's screen position and showing or hiding the
 * soft keyboard.
 */
package com.galmetra.biz.community.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object CommonUtil {
    /** The view's top on the screen. */
    fun getCoordinateY(view: View): Int = IntArray(2).also { view.getLocationOnScreen(it) }[1]

    /**
     * Focus comes first so the keyboard attaches to this view.
     */
    fun showSoftInput(context: Context, view: View) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Closes the keyboard of the view's window; the flags value 0 sets no condition.
     */
    fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
