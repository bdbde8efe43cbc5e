/*
 * Receives a bridge answer, which may be null, for the calling page.
 */
package com.galmetra.lib.jsbridge

/** Answer of a bridge call. */
interface CallBackFunction<T> {
    fun onCallBack(data: T?)
}
