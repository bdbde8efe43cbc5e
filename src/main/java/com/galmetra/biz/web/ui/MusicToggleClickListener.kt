/*
 * A click listener that keeps the page's music state and mirrors it in the button icon.
 */
package com.galmetra.biz.web.ui

import android.view.View
import android.widget.ImageView
import com.galmetra.biz.web.R
import kotlinx.android.synthetic.main.biz_web_tbc_activity.*

/**
 * The page's music button ([type] 2 = playing, 3 = stopped): a tap tells the page to switch its music and swaps the icon.
 */
class MusicToggleClickListener(type: Int, private val activity: TbcWebActivity, private val iv: ImageView) : View.OnClickListener {
    // Any type other than 2 starts as stopped.
    private var playing = type == 2

    override fun onClick(v: View?) {
        playing = !playing
        // Sends "true" or "false" to the page's toggleMusic handler and expects no reply.
        activity.bridgeWebView.callHandler("toggleMusic", playing.toString(), null)
        iv.setImageResource(if (playing) R.drawable.ic_music_open else R.drawable.ic_music_close)
    }
}
