/*
 * Builds Retrofit services on one shared OkHttpClient; create caches the Retrofit instance and
 * rebuilds it only when baseUrl has changed, so every call must come after baseUrl is assigned.
 */
package com.galmetra.lib.base.net

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one OkHttp/Retrofit client, on the server address that the app's start sets.
 */
object ApiClient {
    /** The server address, ending with "/"; set once at the start. */
    @JvmStatic
    lateinit var baseUrl: String

    @JvmStatic
    val okHttpClient: OkHttpClient by lazy { OkHttpClient() }

    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        // A changed baseUrl string fails this comparison and builds a fresh Retrofit, which
        // replaces the cached one.
        val current = retrofit?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder().baseUrl(baseUrl).client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build().also { retrofit = it }
        return current.create(service)
    }
}
