/*
 * Declares the Retrofit endpoints of the mine module. Each returns an Observable of the server's
 * BaseResponse wrapper, which callers either unwrap with ResponseUtils.handleResult or read
 * directly.
 */
package com.galmetra.biz.mine.api

import com.galmetra.biz.mine.mvp.model.bean.CollectionBean
import com.galmetra.biz.mine.mvp.model.bean.GroupBean
import com.galmetra.biz.mine.mvp.model.bean.LoadSignInfoBean
import com.galmetra.biz.mine.mvp.model.bean.MyPostBean
import com.galmetra.biz.mine.mvp.model.bean.SignInInfoBean
import com.galmetra.biz.mine.mvp.model.bean.UserStatisticsBean
import com.galmetra.lib.base.bean.UserInfoBean
import com.galmetra.lib.base.net.BaseResponse
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface MineApiService {
    @GET("user/baseInfo")
    fun getUserBaseInfo(): Observable<BaseResponse<UserInfoBean>>

    /**
     * Each map entry becomes a query parameter, so an entry a to 1 adds a=1.
     */
    @GET("user/statistics")
    fun getUserStatisticsInfo(@QueryMap params: Map<String, String>): Observable<BaseResponse<UserStatisticsBean>>

    @GET("sign/load")
    fun loadSignInfo(): Observable<BaseResponse<LoadSignInfoBean>>

    @POST("sign/save")
    fun saveSign(): Observable<BaseResponse<SignInInfoBean>>

    @GET("service/adaptedLink")
    fun getAdaptedLink(): Observable<BaseResponse<String>>

    @GET("group/ssoList")
    fun groupSsoList(): Observable<BaseResponse<List<GroupBean>>>

    /**
     * Form-encoded, so the two values go in the request body as faceSupplier and faceImageKey.
     */
    @FormUrlEncoded
    @POST("face/save")
    fun saveFaceDetect(@Field("faceSupplier") faceSupplier: String, @Field("faceImageKey") faceImageKey: String): Observable<BaseResponse<Boolean>>

    /**
     * type selects the kind of collection, such as the COURSE or QA strings passed by the
     * collection pages.
     */
    @GET("collection/list")
    fun collections(@Query("type") type: String): Observable<BaseResponse<List<CollectionBean>>>

    /**
     * Sends collectionId as a form field and returns the server's boolean answer.
     */
    @FormUrlEncoded
    @POST("collection/cancel")
    fun cancelCollection(@Field("collectionId") collectionId: String): Observable<BaseResponse<Boolean>>

    /**
     * Posts and replies share MyPostBean, so one adapter can show either list.
     */
    @GET("community/myPosts")
    fun myPosts(): Observable<BaseResponse<List<MyPostBean>>>

    @GET("community/myReplies")
    fun myReplies(): Observable<BaseResponse<List<MyPostBean>>>
}
