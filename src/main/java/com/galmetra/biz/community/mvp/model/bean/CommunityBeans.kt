/*
 * Holds small community beans: the comment target, a feed page, an unread notice, reward entries
 * and three events. In CommentConfig only messageId, view and cacheId are required, and the
 * remaining fields default to null.
 */
package com.galmetra.biz.community.mvp.model.bean

import android.view.View

/**
 * What a comment input targets: the post itself (commentType "public") or a comment to reply to.
 * [cacheId] keys the unsent draft; [commentIsMy] is non-null for one's own comment.
 */
class CommentConfig(
    val commentType: String,
    val messageId: String,
    val view: View?,
    val cacheId: String,
    val commentId: String? = null,
    val nickName: String? = null,
    val commentIsMy: Boolean? = null
)

/** A page of the community feed. */
class CommunityListBean(val list: List<WorkmateCircleItem>?)

/** An unread comment notice of the feed. */
class ColleagueComment(val commentId: String?, val content: String?)

/** A reward of a post, as the reward list shows it. */
class RewardRecord(val nickName: String?, val amount: Int, val createTime: Long)

/** The server's answer to a reward: how many people rewarded the post. */
class RewardResult(val rewardCount: Int)

/**
 * The three events are data classes, so two events with equal fields are equal and hash alike.
 */
data class EventCommunityDelete(val messageId: String)

data class EventCommunityAgree(val messageId: String, val optType: String)

data class EventCommunityReward(val messageId: String, val rewardCount: Int, val coinAmount: Int)
