/*
 * Declares the community post endpoints as Retrofit calls that return Observables of the server
 * envelope. CommunityPresenter drives the post actions, and RewardDetailActivity drives the reward
 * list.
 */
package com.galmetra.biz.community.api

import com.galmetra.biz.community.mvp.model.bean.RewardRecord
import com.galmetra.biz.community.mvp.model.bean.RewardResult
import com.galmetra.biz.community.mvp.model.bean.WorkmateCircleItem
import com.galmetra.lib.base.net.BaseResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface CommunityApiService {
    @FormUrlEncoded
    @POST("community/delete")
    fun deleteCommunity(@Field("messageId") messageId: String): Observable<BaseResponse<Boolean>>

    /**
     * optType is the string the presenter derives from the post's like flag, either AGREE or
     * CANCEL_AGREE.
     */
    @FormUrlEncoded
    @POST("community/agree")
    fun agree(@Field("messageId") messageId: String, @Field("optType") optType: String): Observable<BaseResponse<Boolean>>

    /**
     * Retrofit leaves a null replyCommentId out of the form, which is how a comment on the post
     * itself is sent. The result is the created comment.
     */
    @FormUrlEncoded
    @POST("community/comment")
    fun addComment(
        @Field("messageId") messageId: String,
        @Field("content") content: String,
        @Field("replyCommentId") replyCommentId: String?
    ): Observable<BaseResponse<WorkmateCircleItem.ColleagueComment>>

    @FormUrlEncoded
    @POST("community/comment/delete")
    fun deleteComment(@Field("commentId") commentId: String): Observable<BaseResponse<Boolean>>

    /**
     * amount is the number of coins sent; the response carries the post's new reward count.
     */
    @FormUrlEncoded
    @POST("community/reward")
    fun reward(@Field("messageId") messageId: String, @Field("amount") amount: Int): Observable<BaseResponse<RewardResult>>

    @GET("community/rewards")
    fun rewards(@Query("messageId") messageId: String): Observable<BaseResponse<List<RewardRecord>>>
}
