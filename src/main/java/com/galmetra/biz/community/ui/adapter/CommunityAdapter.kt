/*
 * Binds each community post to a list row and routes taps on its parts. convert fills the text
 * fields and toggles, then bindMedia builds the media grid and bindComments builds the comment
 * lines. Both are rebuilt on every bind because rows are recycled. Fixed controls report through
 * the child click ids registered at construction, while pictures, the topic and comment lines
 * report through the listener from setOnContentClickListener. The user id read from GlobalData
 * decides delete visibility and comment ownership.
 */
package com.galmetra.biz.community.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galmetra.biz.community.R
import com.galmetra.biz.community.mvp.model.bean.CommentConfig
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.glide.ImageLoaderUtils.loadImage
import com.galmetra.lib.base.utils.DateUtils
import com.galmetra.lib.base.utils.ResUtils

/**
 * One post row: author, time, text, pictures (or the micro video's cover, or the audio course's audios), shared
 * content, topic, likes with names, comments and rewards, and delete on one's own post.
 */
class CommunityAdapter(data: ArrayList<WorkmateCircleItem>) :
    BaseQuickAdapter<WorkmateCircleItem, BaseViewHolder>(R.layout.biz_community_list_item, data) {

    interface OnCommunityClickListener {
        fun onContentImagesClick(item: WorkmateCircleItem, imgArr: Array<String>, index: Int, rv: RecyclerView)
        fun onContentTopicClick(topicId: String)
        fun onCommentItemClick(commentConfig: CommentConfig)
    }

    private var onContentClickListener: OnCommunityClickListener? = null

    init {
        // These ids reach the item child click listener set on this adapter by its owner, which
        // receives the row position.
        addChildClickViewIds(
            R.id.ivCommunityListItemUserAvatar, R.id.tvCommunityListItemUserName, R.id.llCommunityListItemContentShare,
            R.id.tvCommunityListItemDelete, R.id.ivCommunityListItemMicroAudio, R.id.ivCommunityListItemReward,
            R.id.ivCommunityListItemLike, R.id.ivCommunityListItemComment, R.id.tvCommunityListItemRewardDesc
        )
    }

    fun setOnContentClickListener(listener: OnCommunityClickListener) {
        onContentClickListener = listener
    }

    /**
     * Returns null rather than -1 when no post has the id; with duplicate ids the first row wins.
     */
    fun getPositionByMessageId(messageId: String): Int? = data.indexOfFirst { it.messageId == messageId }.takeIf { it >= 0 }

    override fun convert(holder: BaseViewHolder, item: WorkmateCircleItem) {
        val me = GlobalData.getInstance().userInfo?.userId
        holder.getView<ImageView>(R.id.ivCommunityListItemUserAvatar).loadImage(url = item.headUrl)
        // Delete shows only on the user's own post and the audio icon only on AUDIO_COURSE posts.
        // Like names are joined with "、", so agrees from A and B read "A、B".
        holder.setText(R.id.tvCommunityListItemUserName, item.nickName)
            .setText(R.id.tvCommunityListItemTime, DateUtils.transferLongToDate("yyyy-MM-dd HH:mm", item.createTime))
            .setText(R.id.tvCommunityListItemContent, item.content)
            .setGone(R.id.tvCommunityListItemDelete, item.userId != me)
            .setGone(R.id.ivCommunityListItemMicroAudio, item.publishType != "AUDIO_COURSE")
            .setImageResource(R.id.ivCommunityListItemLike, if (item.myAgree) R.drawable.biz_community_ic_liked else R.drawable.biz_community_ic_like)
            .setText(R.id.tvCommunityListItemLikes, item.imColleagueAgreeList.orEmpty().joinToString("、") { it.nickName.orEmpty() })
            .setText(R.id.tvCommunityListItemRewardDesc, ResUtils.getString(R.string.biz_community_reward_desc, item.persons, item.tipAmount, GlobalData.getInstance().coinName))
        holder.setGone(R.id.llCommunityListItemContentShare, item.imColleagueShare == null)
        // The title is set only when the share is a JSON object with a title, while the block
        // shows for any non-null share.
        item.imColleagueShare?.takeIf { it.isJsonObject }?.asJsonObject?.get("title")?.let {
            holder.setText(R.id.tvCommunityListItemShareTitle, it.asString)
        }
        holder.setGone(R.id.tvCommunityListItemTopic, item.topicId == null)
            .setText(R.id.tvCommunityListItemTopic, "#${item.topicName}#")
        holder.getView<View>(R.id.tvCommunityListItemTopic).setOnClickListener { onContentClickListener?.onContentTopicClick(item.topicId) }
        bindMedia(holder.getView(R.id.rvCommunityListItemImages), item)
        bindComments(holder.getView(R.id.llCommunityListItemComments), item, me)
    }

    /**
     * MICRO_VIDEO gives one entry, the cover URL or an empty string. AUDIO_COURSE gives the
     * resource names, and anything else gives picList. In the three-column grid, five pictures
     * fill two rows.
     */
    private fun bindMedia(rv: RecyclerView, item: WorkmateCircleItem) {
        val media: List<String> = when (item.publishType) {
            "MICRO_VIDEO" -> listOf(item.microVideo.coverUrl.orEmpty())
            "AUDIO_COURSE" -> item.microCourse.courseResources.map { it.name.orEmpty() }
            else -> item.picList
        }
        rv.layoutManager = GridLayoutManager(rv.context, 3)
        // A new inner adapter over a copy of media is made on each bind, so a recycled row never
        // keeps the previous post's media.
        rv.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.biz_community_media_item, media.toMutableList()) {
            override fun convert(holder: BaseViewHolder, name: String) {
                val audio = item.publishType == "AUDIO_COURSE"
                holder.setGone(R.id.ivCommunityMediaItem, audio).setGone(R.id.tvCommunityMediaItem, !audio)
                    .setText(R.id.tvCommunityMediaItem, name)
                if (!audio) holder.getView<ImageView>(R.id.ivCommunityMediaItem).loadImage(url = name)
            }
        }.apply {
            // Passes the whole list and the tapped index, so tapping the third picture sends index
            // 2 with all entries.
            setOnItemClickListener { _, _, index -> onContentClickListener?.onContentImagesClick(item, media.toTypedArray(), index, rv) }
        }
    }

    private fun bindComments(container: LinearLayout, item: WorkmateCircleItem, me: String?) {
        // The container is reused across posts, so old lines are cleared first; without this they
        // would pile up on each bind.
        container.removeAllViews()
        item.imColleagueCommentList.orEmpty().forEach { comment ->
            val line = View.inflate(container.context, R.layout.biz_community_comment_item, null) as TextView
            // Without a reply target the line is the name, a full-width colon and the content.
            // With one, the string resource gets the name, the target's name and the content.
            line.text = if (comment.replyNickName == null) "${comment.nickName}：${comment.content}"
            else ResUtils.getString(R.string.biz_community_comment_reply_line, comment.nickName, comment.replyNickName, comment.content)
            line.setOnClickListener {
                // The last argument is true only for the user's own comment and null otherwise;
                // the tapped line view itself is passed along.
                onContentClickListener?.onCommentItemClick(CommentConfig("reply", item.messageId, line, comment.commentId,
                    comment.commentId, comment.nickName, true.takeIf { comment.userId == me }))
            }
            container.addView(line)
        }
    }
}
