/*
 * Pairs the community screen's view callbacks with the presenter actions that fill them. Each
 * Presenter method answers through one View method: for example, deleteCommunity answers through
 * deleteCommunityResult, and imReward through imRewardResult with the server's count and the
 * amount sent.
 */
package com.galmetra.biz.community.mvp.contract

import com.galmetra.biz.community.mvp.model.bean.ColleagueComment
import com.galmetra.biz.community.mvp.model.bean.CommentConfig
import com.galmetra.biz.community.mvp.model.bean.CommunityListBean
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.lib.base.base.IBaseView
import com.galmetra.lib.base.bean.UserInfoBean

interface CommunityContract {
    interface View : IBaseView {
        fun getCommunityListResult(bean: CommunityListBean)
        fun getUserDetailResult(userInfoBean: UserInfoBean)
        fun uploadBgImageResult(imageUrl: String)
        /**
         * Takes the top-level ColleagueComment bean, while addMessageCommentResult takes the
         * nested WorkmateCircleItem.ColleagueComment. The two types share a name but are not
         * interchangeable.
         */
        fun getUnreadMsg(colleagueComment: ColleagueComment)
        fun getUserTbcCoinCountResult(coinAmount: Int, messageId: String)
        fun deleteCommunityResult(messageId: String)
        fun addOrCancelLikeResult(messageId: String, optType: String)
        fun addMessageCommentResult(colleagueComment: WorkmateCircleItem.ColleagueComment)
        fun deleteCommentResult(commentConfig: CommentConfig)
        fun imRewardResult(rewardCount: Int, coinAmount: Int, messageId: String)
    }

    interface Presenter {
        fun deleteCommunity(messageId: String)
        fun getUserTbcCoinCount(messageId: String)
        fun addOrCancelLike(item: WorkmateCircleItem)
        fun deleteComment(commentConfig: CommentConfig)
        fun addMessageComment(commentConfig: CommentConfig, content: String)
        fun imReward(messageId: String, amount: Int)
    }
}
