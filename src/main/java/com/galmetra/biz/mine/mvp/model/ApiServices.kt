package com.galmetra.biz.mine.mvp.model

import com.galmetra.lib.base.net.ApiClient

/** A Retrofit service of the app's client. */
inline fun <reified T> createApiService(): T = ApiClient.create(T::class.java)
