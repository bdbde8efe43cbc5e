/*
 * Picks the message by type: the server's message, the HTTP status code, a connection message for
 * I/O failures, or else the error's own message.
 */
package com.galmetra.lib.base.net.exception

import java.io.IOException
import retrofit2.HttpException

/**
 * Turns an error into the message the user sees.
 */
object ExceptionHandle {
    fun handleMessage(e: Throwable): String = when (e) {
        is ApiException -> e.message ?: "请求失败"
        is HttpException -> "服务器错误(${e.code()})"
        is IOException -> "网络连接失败"
        else -> e.message ?: "未知错误"
    }
}
