/*
 * Helpers to open the web container screen and to tear down a WebView.
 */
package com.galmetra.lib.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import com.galmetra.biz.web.ui.TbcWebActivity
import com.galmetra.lib.base.constant.WebBizConstant

/** Request code of the web container when it is opened from an Activity. */
const val REQUEST_CODE_TBC_WEB = 511

/**
 * Opens the web container on [url] with [title] (the page's own title when null or empty).
 */
@JvmOverloads
fun intent2TbcWeb(context: Context, title: String?, url: String?, webType: WebBizConstant.WebType? = null) {
    // The extras travel in one bundle under web_intent_data; a null webType is stored as null.
    val bundle = Bundle().apply {
        putString("web_intent_data_title", title)
        putString("web_intent_data_url", url)
        putSerializable("web_intent_data_type", webType)
    }
    val intent = Intent(context, TbcWebActivity::class.java).putExtra("web_intent_data", bundle)
    // From an Activity, the result comes back with REQUEST_CODE_TBC_WEB. Other contexts need
    // FLAG_ACTIVITY_NEW_TASK to start an Activity and get no result.
    if (context is Activity) {
        context.startActivityForResult(intent, REQUEST_CODE_TBC_WEB)
    } else {
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}

/**
 * Detaches a WebView from its parent and destroys it.
 */
fun doDestroy(webView: WebView?) {
    // Null does nothing.
    webView ?: return
    (webView.parent as? ViewGroup)?.removeView(webView)
    // Destroy comes last, after the view has left its parent and stopped loading.
    webView.stopLoading()
    webView.removeAllViews()
    webView.destroy()
}
