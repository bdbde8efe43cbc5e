/*
 * Turns the page's share data JSON into a share action on the WEIXIN platform.
 */
package com.galmetra.biz.web.ui

import android.app.Activity
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.galmetra.lib.jsbridge.CallBackFunction
import com.google.gson.JsonObject
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage

/**
 * Receives what the page's getShareData returns ({title, text, url, image}) and shares it.
 */
class ShareDataCallBack(private val activity: Activity) : CallBackFunction<String> {
    override fun onCallBack(data: String?) {
        // Null data parses as an empty object, so every field reads as null.
        val share = GsonUtils.fromJson(data ?: "{}", JsonObject::class.java)
        // Missing keys and JSON nulls both give null.
        fun text(key: String) = share.get(key)?.takeUnless { it.isJsonNull }?.asString
        // The text joins the present fields with line breaks, so title A and url u give A, a line
        // break, then u. The share listener toasts the message of the Throwable it receives.
        ShareAction(activity).setPlatform(SHARE_MEDIA.WEIXIN)
            .withText(listOfNotNull(text("title"), text("text"), text("url")).joinToString("\n"))
            .withMedia(UMImage(activity, text("image")))
            .setCallback(UMShareListener { _, t -> ToastUtils.showShort(t.message) })
            .share()
    }
}
