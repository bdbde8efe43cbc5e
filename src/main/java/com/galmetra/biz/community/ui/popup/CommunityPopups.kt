/*
 * Three popup windows of the community screens, each inflating its own layout once at
 * construction. CommentPopup and RewardPopup bind their buttons again on every show, so the
 * callbacks of the latest show replace earlier ones.
 */
package com.galmetra.biz.community.ui.popup

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galmetra.biz.community.R
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.utils.ResUtils
import razerdp.basepopup.BasePopupWindow

/** Actions on one's own comment: reply or delete. */
class CommentPopup(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(R.layout.biz_community_comment_popup)
    }

    fun showPopupWindow(anchor: View?, onReply: () -> Unit, onDelete: () -> Unit) {
        // Dismisses before running the action, so the popup is gone when the reply or delete flow
        // begins.
        contentView.findViewById<View>(R.id.tvCommunityCommentPopupReply).setOnClickListener { dismiss(); onReply() }
        contentView.findViewById<View>(R.id.tvCommunityCommentPopupDelete).setOnClickListener { dismiss(); onDelete() }
        // With no anchor the popup opens at the library's default position instead of next to a
        // view.
        if (anchor == null) showPopupWindow() else showPopupWindow(anchor)
    }
}

/** The micro-course audio panel. */
class MicroAudioPopup(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(R.layout.biz_community_micro_audio_popup)
        contentView.findViewById<View>(R.id.tvCommunityMicroAudioClose).setOnClickListener { dismiss() }
    }
}

/** The reward input: the balance, an amount and a confirm that hands the amount on; it stays open until dismissed. */
class RewardPopup(context: Context) : BasePopupWindow(context) {
    init {
        setContentView(R.layout.biz_community_reward_popup)
    }

    fun showPopupWindow(coinAmount: Int, onConfirm: (Int) -> Unit) {
        contentView.findViewById<TextView>(R.id.tvCommunityRewardBalance).text =
            ResUtils.getString(R.string.biz_community_reward_balance, coinAmount, GlobalData.getInstance().coinName)
        val input = contentView.findViewById<EditText>(R.id.etCommunityRewardAmount)
        // Cleared on every show so an amount typed earlier is not offered again.
        input.setText("")
        contentView.findViewById<View>(R.id.tvCommunityRewardConfirm).setOnClickListener {
            // Empty or non-numeric text becomes 0, so "12" gives 12 while "" or "1a" gives 0; a
            // number too large for Int also gives 0.
            onConfirm(input.text.toString().toIntOrNull() ?: 0)
        }
        showPopupWindow()
    }
}
