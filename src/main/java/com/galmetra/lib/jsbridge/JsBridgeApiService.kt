/*
 * Retrofit endpoints that post a page's JSON object unchanged as the request body and emit the
 * server's wrapped JSON answer as an Observable.
 */
package com.galmetra.lib.jsbridge

import com.galmetra.lib.base.net.BaseResponse
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/** Server endpoints that pages reach through the bridge. */
interface JsBridgeApiService {
    @POST("activity/completed")
    fun completedActivity(@Body body: JsonObject): Observable<BaseResponse<JsonElement>>

    @POST("vote/publish")
    fun publishVoteResult(@Body body: JsonObject): Observable<BaseResponse<JsonElement>>
}
