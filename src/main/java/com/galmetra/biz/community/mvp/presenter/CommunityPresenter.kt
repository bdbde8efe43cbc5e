/*
 * Carries out the community post actions. Five of them go through one helper that shows loading,
 * runs the call off the main thread, unwraps the envelope and reports either the matching View
 * result or a toast. The coin count is fetched through a component call to biz_mine instead. Every
 * view call goes through mRootView?., so nothing happens when no view is attached.
 */
package com.galmetra.biz.community.mvp.presenter

import com.billy.cc.core.component.CC
import com.galmetra.biz.community.api.CommunityApiService
import com.galmetra.biz.community.mvp.contract.CommunityContract
import com.galmetra.biz.community.mvp.model.bean.CommentConfig
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.lib.base.base.BasePresenter
import com.galmetra.lib.base.net.ApiClient
import com.galmetra.lib.base.net.BaseResponse
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import io.reactivex.rxjava3.core.Observable

/**
 * The post actions on the server; each answers through the matching View result, or a toast.
 */
class CommunityPresenter : BasePresenter<CommunityContract.View>(), CommunityContract.Presenter {
    private val apiService by lazy { ApiClient.create(CommunityApiService::class.java) }

    private fun <T : Any> request(call: Observable<BaseResponse<T>>, onResult: (T) -> Unit) {
        mRootView?.showLoading()
        // addSubscription comes from BasePresenter, and handleResult hands onResult the unwrapped
        // payload; doFinally dismisses loading after either outcome.
        addSubscription(call.compose(SchedulerUtils.ioToMain()).compose(ResponseUtils.handleResult())
            .doFinally { mRootView?.dismissLoading() }
            .subscribe(onResult) { mRootView?.showToast(ExceptionHandle.handleMessage(it)) })
    }

    /**
     * The view gets back the id it asked for; the Boolean payload is ignored.
     */
    override fun deleteCommunity(messageId: String) =
        request(apiService.deleteCommunity(messageId)) { mRootView?.deleteCommunityResult(messageId) }

    /** The coins are owned by the mine module: asked through biz_mine. */
    override fun getUserTbcCoinCount(messageId: String) {
        CC.obtainBuilder("biz_mine").setActionName("mine_user_tbc_coin_count").build()
            .callAsyncCallbackOnMainThread { _, result ->
                if (result.isSuccess) {
                    // The count is the first keyless data item, typed as Int by the view's
                    // parameter; this path shows no loading indicator.
                    mRootView?.getUserTbcCoinCountResult(result.getDataItemWithNoKey(0), messageId)
                } else {
                    mRootView?.showToast(result.errorMessage)
                }
            }
    }

    override fun addOrCancelLike(item: WorkmateCircleItem) {
        // For example, a post already liked (myAgree true) sends CANCEL_AGREE and hands that same
        // string to the view; the item itself is not changed here.
        val optType = if (item.myAgree) "CANCEL_AGREE" else "AGREE"
        request(apiService.agree(item.messageId, optType)) { mRootView?.addOrCancelLikeResult(item.messageId, optType) }
    }

    /**
     * A null commentId is sent as an empty string.
     */
    override fun deleteComment(commentConfig: CommentConfig) =
        request(apiService.deleteComment(commentConfig.commentId.orEmpty())) { mRootView?.deleteCommentResult(commentConfig) }

    override fun addMessageComment(commentConfig: CommentConfig, content: String) {
        // A "public" target sends no reply id. Any other type sends commentId, which is left out
        // only if it is itself null.
        val replyTo = commentConfig.commentId.takeIf { commentConfig.commentType != "public" }
        request(apiService.addComment(commentConfig.messageId, content, replyTo)) { mRootView?.addMessageCommentResult(it) }
    }

    /**
     * The view receives the server's new reward count together with the amount this call sent.
     */
    override fun imReward(messageId: String, amount: Int) =
        request(apiService.reward(messageId, amount)) { mRootView?.imRewardResult(it.rewardCount, amount, messageId) }
}
