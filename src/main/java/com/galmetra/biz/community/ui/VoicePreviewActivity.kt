/*
 * Plays the audios of a course from a JSON list in the intent, starting at the passed position,
 * and highlights the playing row. One MediaPlayer is reused throughout: play records the index,
 * redraws the list, resets the player and prepares the new source asynchronously, and the prepared
 * listener then starts it. The player is released in onDestroy.
 */
package com.galmetra.biz.community.ui

import android.media.MediaPlayer
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.community.R
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.lib.base.base.BaseActivity
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.biz_community_list_activity.*

/**
 * The audios of an audio course ("bundle_audio_list_json"), playing the one at "bundle_position"; a tap plays another.
 */
class VoicePreviewActivity : BaseActivity() {
    private val player = MediaPlayer()
    // -1 matches no row, so nothing is highlighted until play runs.
    private var playing = -1
    private val audios: List<WorkmateCircleItem.AudioResource> by lazy {
        // Parsed on first use; the adapter gets a mutable copy, so the list it shows is separate
        // from this one.
        GsonUtils.fromJson(intent.getStringExtra("bundle_audio_list_json"),
            object : TypeToken<List<WorkmateCircleItem.AudioResource>>() {}.type)
    }
    private val listAdapter by lazy {
        object : BaseQuickAdapter<WorkmateCircleItem.AudioResource, BaseViewHolder>(R.layout.biz_community_line_item, audios.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: WorkmateCircleItem.AudioResource) {
                holder.getView<TextView>(R.id.tvCommunityLineItem).apply {
                    text = item.name
                    setTextColor(ContextCompat.getColor(context, if (holder.bindingAdapterPosition == playing) R.color.blue_remind else R.color.gray_3))
                }
            }
        }
    }

    override fun layoutId(): Int = R.layout.biz_community_list_activity

    override fun initView() {
        tvCommunityListTitle.setText(R.string.biz_community_voice_preview_title)
        ivCommunityListBack.setOnClickListener { finish() }
        rvCommunityList.layoutManager = LinearLayoutManager(this)
        rvCommunityList.adapter = listAdapter.apply { setOnItemClickListener { _, _, position -> play(position) } }
        player.setOnPreparedListener { it.start() }
        // Returning true marks the error as handled, so no completion callback follows.
        player.setOnErrorListener { _, _, _ -> ToastUtils.showShort(R.string.biz_community_voice_play_failed); true }
        play(intent.getIntExtra("bundle_position", 0))
    }

    private fun play(position: Int) {
        playing = position
        // Rebinding all rows clears the old highlight and sets the new one. position must lie
        // inside audios, or the lookup below throws.
        listAdapter.notifyDataSetChanged()
        // reset returns the player to its idle state, the only state in which setDataSource is
        // accepted, so switching tracks mid-play works.
        player.reset()
        player.setDataSource(audios[position].url)
        player.prepareAsync()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }
}
