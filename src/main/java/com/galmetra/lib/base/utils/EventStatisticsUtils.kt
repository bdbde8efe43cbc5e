/*
 * Posts each event on the IO scheduler through ApiClient and ignores the outcome.
 */
package com.galmetra.lib.base.utils

import com.galmetra.lib.base.bean.EventStatisticsBean
import com.galmetra.lib.base.net.ApiClient
import com.galmetra.lib.base.net.BaseResponse
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Reports analytics events to the server, fire and forget.
 */
object EventStatisticsUtils {
    private interface EventApiService {
        @POST("event/statistics")
        fun eventStatistics(@Body event: EventStatisticsBean): Observable<BaseResponse<Boolean>>
    }

    fun eventStatistics(event: EventStatisticsBean) {
        // The empty error handler keeps failures from reaching RxJava's global handler, and the
        // discarded Disposable means nothing cancels the post.
        ApiClient.create(EventApiService::class.java).eventStatistics(event)
            .subscribeOn(Schedulers.io())
            .subscribe({}, {})
    }
}
