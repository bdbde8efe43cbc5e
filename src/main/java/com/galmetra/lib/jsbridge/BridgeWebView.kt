/*
 * Both directions carry JSON objects: a call has handlerName, data and an optional callbackId, and
 * a reply has responseId and responseData. Page calls reach dispatch on the UI thread; app calls
 * keep their callbacks until they are answered. The native_ and js_ id prefixes keep the two
 * sides' pending calls apart.
 */
package com.galmetra.lib.jsbridge

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * A WebView with a JavaScript bridge. The page calls the app by handler name, with JSON data and a callback id,
 * through the one JavascriptInterface method [Bridge.postMessage]; the app answers, and calls the page, with
 * evaluateJavascript. The page's side of the bridge is injected when a page has loaded.
 */
@SuppressLint("SetJavaScriptEnabled")
class BridgeWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    interface VideoViewFullScreenCallback {
        fun notifyFullScreenChanged(isFullScreen: Boolean)
    }

    var onShowFileChooserListener: ((WebView?, ValueCallback<Array<Uri>>?, WebChromeClient.FileChooserParams?) -> Boolean)? = null
    var onReceivedTitleListener: ((WebView?, String?) -> Unit)? = null
    var videoViewFullScreenCallback: VideoViewFullScreenCallback? = null

    /**
     * Maps a name to a wrapper that parses the data first; registering a name again replaces it.
     */
    private val handlers = HashMap<String, (String?, CallBackFunction<Any>) -> Unit>()
    /**
     * Pending app-to-page calls by id; an entry leaves only when the page replies.
     */
    private val callbacks = HashMap<String, CallBackFunction<Any>>()
    private var nextCallbackId = 0

    init {
        // The injected bridge needs JavaScript, and DOM storage enables localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        addJavascriptInterface(Bridge(), INTERFACE_NAME)
        webViewClient = object : WebViewClient() {
            // Runs after every load, because a new page lacks the bridge; the script itself skips
            // a second injection.
            override fun onPageFinished(view: WebView?, url: String?) {
                evaluateJavascript(PAGE_BRIDGE, null)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                onReceivedTitleListener?.invoke(view, title)
            }

            override fun onShowFileChooser(view: WebView?, callback: ValueCallback<Array<Uri>>?, params: FileChooserParams?): Boolean =
                onShowFileChooserListener?.invoke(view, callback, params) ?: false

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                videoViewFullScreenCallback?.notifyFullScreenChanged(true)
            }

            override fun onHideCustomView() {
                videoViewFullScreenCallback?.notifyFullScreenChanged(false)
            }
        }
    }

    /** Registers [handler] under [name]; the page's data is read as [dataType] (a String is the raw JSON unless the data is a string). */
    fun <T> registerHandler(name: String, dataType: Class<T>, handler: BridgeHandler<T, Any>) {
        // With String and data {"a":1} the handler gets {"a":1}; with "ok" it gets ok.
        handlers[name] = { json, answer -> handler.handler(parse(json, dataType), answer) }
    }

    /** Calls the page's handler [name] with [data]; [cb] gets the page's answer as its JSON text. */
    @Suppress("UNCHECKED_CAST")
    fun callHandler(name: String, data: String?, cb: CallBackFunction<*>?) {
        // data goes in as a JSON string property, so the page receives text, not a parsed object.
        val message = JsonObject().apply { addProperty("handlerName", name); addProperty("data", data) }
        if (cb != null) {
            // Example: the third call with a callback gets the id native_3.
            val id = "native_${++nextCallbackId}"
            callbacks[id] = cb as CallBackFunction<Any>
            message.addProperty("callbackId", id)
        }
        toPage(message)
    }

    private fun toPage(message: JsonObject) {
        // The guard silently drops messages sent before injection.
        evaluateJavascript("window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative($message);", null)
    }

    private fun dispatch(text: String) {
        val message = JsonParser.parseString(text).asJsonObject
        // data is turned back into JSON text, and the handler's parse reads it again by type.
        val data = message.get("data")?.takeUnless { it.isJsonNull }?.toString()
        // A responseId answers an earlier callHandler: its callback runs once and is removed, and
        // unknown ids are ignored.
        message.get("responseId")?.takeUnless { it.isJsonNull }?.let { responseId ->
            val response = message.get("responseData")
            callbacks.remove(responseId.asString)?.onCallBack(response?.takeUnless { it.isJsonNull }?.let(::asText))
            return
        }
        val callbackId = message.get("callbackId")?.takeUnless { it.isJsonNull }?.asString
        // Replies only when the page asked for one by sending a callbackId; Gson turns the answer
        // into JSON.
        val answer = object : CallBackFunction<Any> {
            override fun onCallBack(data: Any?) {
                if (callbackId != null) {
                    toPage(JsonObject().apply {
                        addProperty("responseId", callbackId)
                        add("responseData", gson.toJsonTree(data))
                    })
                }
            }
        }
        // An unknown handler name still answers, with {"error":"no handler"}.
        handlers[message.get("handlerName").asString]?.invoke(data, answer)
            ?: answer.onCallBack(mapOf("error" to "no handler"))
    }

    private fun <T> parse(json: String?, type: Class<T>): T? {
        json ?: return null
        val element = JsonParser.parseString(json)
        @Suppress("UNCHECKED_CAST")
        return if (type == String::class.java) asText(element) as T else gson.fromJson(element, type)
    }

    /**
     * A JSON string yields its content, and any other element its JSON text.
     */
    private fun asText(element: JsonElement): String =
        if (element.isJsonPrimitive && element.asJsonPrimitive.isString) element.asString else element.toString()

    /** The page's entry into the app. */
    inner class Bridge {
        @JavascriptInterface
        fun postMessage(message: String) {
            // JavascriptInterface methods run on a WebView background thread; post moves dispatch
            // to the UI thread, where the maps and evaluateJavascript are used.
            post { dispatch(message) }
        }
    }

    companion object {
        const val INTERFACE_NAME = "AndroidBridge"
        private val gson = Gson()
        /**
         * registerHandler stores page handlers, callHandler sends with a js_ id, and the Ready
         * event tells page code the bridge exists.
         */
        private const val PAGE_BRIDGE = "(function(){if(window.WebViewJavascriptBridge)return;var cbs={},hs={},n=0;" +
            "function send(m){$INTERFACE_NAME.postMessage(JSON.stringify(m));}" +
            "window.WebViewJavascriptBridge={registerHandler:function(name,fn){hs[name]=fn;}," +
            "callHandler:function(name,data,cb){var id=null;if(cb){id='js_'+(++n);cbs[id]=cb;}send({handlerName:name,data:data,callbackId:id});}," +
            "_handleMessageFromNative:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];if(c)c(m.responseData);return;}" +
            "var h=hs[m.handlerName];if(h)h(m.data,function(d){if(m.callbackId)send({responseId:m.callbackId,responseData:d});});}};" +
            "document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));})();"
    }
}
