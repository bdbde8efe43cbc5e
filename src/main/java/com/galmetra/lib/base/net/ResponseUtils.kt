/*
 * Used through compose after a Retrofit call: each envelope flat-maps to its result or to an
 * error, so refusals arrive in onError.
 */
package com.galmetra.lib.base.net

import com.galmetra.lib.base.net.exception.ApiException
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableTransformer

/**
 * Unwraps the response envelope: a failed envelope (or a missing result) becomes an [ApiException] with its msg.
 */
object ResponseUtils {
    fun <T : Any> handleResult(): ObservableTransformer<BaseResponse<T>, T> = ObservableTransformer { upstream ->
        upstream.flatMap { response ->
            val result = response.bizResult
            // A successful envelope with a null bizResult still errors, because RxJava 3 cannot
            // emit null.
            if (response.isSuccessful && result != null) Observable.just(result) else Observable.error(ApiException(response.msg))
        }
    }

    /**
     * Wrapping the result lets a successful null pass through as BizResultNullable(null).
     */
    fun <T : Any> handleResultNullable(): ObservableTransformer<BaseResponse<T>, BizResultNullable<T>> = ObservableTransformer { upstream ->
        upstream.flatMap { response ->
            if (response.isSuccessful) Observable.just(BizResultNullable(response.bizResult)) else Observable.error(ApiException(response.msg))
        }
    }
}
