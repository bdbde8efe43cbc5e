/*
 * Builds all of its content in the constructor: the live_face_popup layout, with
 * tvLiveFacePopUpClose dismissing the popup. Showing it is left to whoever receives it.
 */
package com.easefun.polyv.live.popup

import android.content.Context
import android.view.View
import com.easefun.polyv.live.R
import razerdp.basepopup.BasePopupWindow

/**
 * The popup that action_course_get_pop_up hands its caller: a text and a close control.
 */
class LiveFacePopUp(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(R.layout.live_face_popup)
        contentView.findViewById<View>(R.id.tvLiveFacePopUpClose).setOnClickListener { dismiss() }
    }
}
