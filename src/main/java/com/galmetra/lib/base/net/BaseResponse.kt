package com.galmetra.lib.base.net

/**
 * The server's response envelope: the result, a message, and whether the call succeeded.
 */
class BaseResponse<T>(val bizResult: T?, val msg: String?, val isSuccessful: Boolean)
