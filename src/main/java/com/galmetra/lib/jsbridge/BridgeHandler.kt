/*
 * BridgeWebView.registerHandler wraps it, parsing the page's JSON before each call.
 */
package com.galmetra.lib.jsbridge

/** Handles a call from the page: [data] is the page's data, [function] answers the page. */
interface BridgeHandler<T, R> {
    fun handler(data: T?, function: CallBackFunction<out R>)
}
