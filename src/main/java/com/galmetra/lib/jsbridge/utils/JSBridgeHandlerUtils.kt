/*
 * Binds named bridge handlers on a BridgeWebView and routes each page request to a local action, a
 * component call, a server post, a share or a WeChat request. Most public functions go through
 * register, which turns a null payload into an empty JsonObject and gives the block an answer
 * function that forwards to the page's callback. The three title handlers instead pass the
 * caller's own typed handler through. Image saving, resource downloads and server posts run in an
 * Observable composed with SchedulerUtils.ioToMain and answer once, on success or on error.
 * Handlers that cast webView.context need it to be an Activity or ComponentActivity.
 */
package com.galmetra.lib.jsbridge.utils

import android.app.Activity
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.blankj.utilcode.util.PathUtils
import com.galmetra.lib.base.R
import com.galmetra.lib.base.bean.EventFinishCourseAct
import com.galmetra.lib.base.glide.ImageLoaderUtils
import com.galmetra.lib.base.intent2TbcWeb
import com.galmetra.lib.base.net.ApiClient
import com.galmetra.lib.base.net.BaseResponse
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import com.galmetra.lib.base.utils.AlbumUtils
import com.galmetra.lib.base.utils.WebUrlUtils
import com.galmetra.lib.jsbridge.BridgeHandler
import com.galmetra.lib.jsbridge.BridgeWebView
import com.galmetra.lib.jsbridge.CallBackFunction
import com.galmetra.lib.jsbridge.JsBridgeApiService
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import com.maning.imagebrowserlibrary.MNImageBrowser
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import io.reactivex.rxjava3.core.Observable
import okhttp3.Request
import org.greenrobot.eventbus.EventBus
import java.io.File

/**
 * Registers the named handlers that pages call through the bridge. Each answers the page through its callback.
 */
object JSBridgeHandlerUtils {
    /**
     * Only grows, so every scan registers its launcher under a new registry key, for example
     * scanQRCodeForResult#1 and then #2.
     */
    private var scanCount = 0

    /**
     * Int::class.javaObjectType is the boxed Integer class, so a page sending null reaches the
     * handler as null rather than failing as a primitive int.
     */
    fun setTitleStatusBarRegister(webView: BridgeWebView, handler: BridgeHandler<Int, Any>) =
        webView.registerHandler("setTitleStatusBar", Int::class.javaObjectType, handler)

    fun setTitleTextRegister(webView: BridgeWebView, handler: BridgeHandler<String, Any>) =
        webView.registerHandler("setTitleText", String::class.java, handler)

    fun setTitleRightBtnRegister(webView: BridgeWebView, handler: BridgeHandler<Int, Any>) =
        webView.registerHandler("setTitleRightBtn", Int::class.javaObjectType, handler)

    /**
     * The answer is sent before finish() so the reply goes out while the page still exists.
     */
    fun closeWebPageRegister(webView: BridgeWebView, activity: Activity) = register(webView, "closeWebPage") { _, answer ->
        answer(true)
        activity.finish()
    }

    fun jsOpenUrlRegister(webView: BridgeWebView) = register(webView, "jsOpenUrl") { data, answer ->
        intent2TbcWeb(webView.context, data.text("title"), data.text("url"))
        answer(true)
    }

    /**
     * A missing url becomes an empty string before appendURLParam, so it never receives null.
     */
    fun jsOpenUrlWithoutAppRegister(webView: BridgeWebView) = register(webView, "jsOpenUrlWithoutApp") { data, answer ->
        intent2TbcWeb(webView.context, data.text("title"), WebUrlUtils.appendURLParam(data.text("url").orEmpty()))
        answer(true)
    }

    /**
     * The page gets only the component's success flag, never its data.
     */
    fun updateUserInfoRegister(webView: BridgeWebView) = register(webView, "updateUserInfo") { _, answer ->
        CC.obtainBuilder("biz_mine").setActionName("mine_update_user_info").build()
            .callAsyncCallbackOnMainThread { _, result -> answer(result.isSuccess) }
    }

    fun finishCourseRegister(webView: BridgeWebView) = register(webView, "finishCourse") { _, answer ->
        EventBus.getDefault().post(EventFinishCourseAct())
        answer(true)
    }

    fun viewBigPictureRegister(webView: BridgeWebView) = register(webView, "viewBigPicture") { data, answer ->
        val images = data.getAsJsonArray("images")?.map { it.asString } ?: emptyList()
        MNImageBrowser.with(webView.context)
            .setCurrentPosition(data.get("index")?.asInt ?: 0)
            .setImageEngine { _, url, iv, _, _ -> if (iv != null) ImageLoaderUtils.loadImage(iv, url = url) }
            .setImageList(ArrayList(images))
            .show()
        answer(true)
    }

    fun saveImageRegister(webView: BridgeWebView) = register(webView, "saveImage") { data, answer ->
        val url = data.text("url").orEmpty()
        Observable.fromCallable {
            // A data URL is decoded from the text after its first comma, so
            // "data:image/png;base64,QUJD" decodes "QUJD"; anything else is downloaded, and a
            // failed download throws into the error branch.
            val bytes = if (url.startsWith("data:")) Base64.decode(url.substringAfter(","), Base64.DEFAULT) else download(url)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // An empty path is mapped to null below, so both a missing path and any exception
            // answer the page with null.
            AlbumUtils.save2Album(bitmap)?.absolutePath.orEmpty()
        }.compose(SchedulerUtils.ioToMain())
            .subscribe({ answer(it.ifEmpty { null }) }, { answer(null) })
    }

    fun shareSocializeRegister(webView: BridgeWebView) = register(webView, "shareSocialize") { data, answer ->
        val activity = webView.context as Activity
        // Only the exact enum name WEIXIN_CIRCLE selects the moments platform; a missing or any
        // other value shares to WEIXIN.
        val platform = if (data.text("platform") == SHARE_MEDIA.WEIXIN_CIRCLE.name) SHARE_MEDIA.WEIXIN_CIRCLE else SHARE_MEDIA.WEIXIN
        ShareAction(activity).setPlatform(platform)
            .withText(listOfNotNull(data.text("title"), data.text("text"), data.text("url")).joinToString("\n"))
            .withMedia(UMImage(activity, data.text("image")))
            .setCallback(UMShareListener { _, t -> answer(t.message) })
            .share()
    }

    fun jsOpenModuleRegister(webView: BridgeWebView) = register(webView, "jsOpenModule") { data, answer ->
        val builder = CC.obtainBuilder(data.text("component")).setActionName(data.text("action")).setContext(webView.context)
        // Primitive params go through asString, so 3 becomes "3" and strings lose their quotes;
        // objects and arrays are passed as JSON text, so {"c":1} stays {"c":1}.
        data.getAsJsonObject("params")?.entrySet()?.forEach { (key, value) ->
            builder.addParam(key, if (value.isJsonPrimitive) value.asString else value.toString())
        }
        builder.build().callAsyncCallbackOnMainThread { _, result -> answer(describe(result)) }
    }

    /**
     * Opens the stage page, answers, then finishes the current page, so the new page replaces this
     * one.
     */
    fun openStudyMapStageDetailRegister(webView: BridgeWebView) = register(webView, "openStudyMapStageDetail") { data, answer ->
        intent2TbcWeb(webView.context, null, WebUrlUtils.getStudyMapStageUrl(data.text("itemId")))
        answer(true)
        (webView.context as Activity).finish()
    }

    fun enterTinyCourseRegister(webView: BridgeWebView) = register(webView, "enterTinyCourse") { data, answer ->
        intent2TbcWeb(webView.context, null, WebUrlUtils.getTinyCourseUrl(data.text("id")))
        answer(true)
    }

    fun toVipCourseDetailRegister(webView: BridgeWebView) = register(webView, "toVipCourseDetail") { data, answer ->
        intent2TbcWeb(webView.context, null, WebUrlUtils.getVipCourseUrl(data.text("courseId")))
        answer(true)
    }

    /**
     * The video URL is sent as the component's no-key parameter and the page receives describe's
     * map.
     */
    fun playScoRegister(webView: BridgeWebView) = register(webView, "playSco") { data, answer ->
        CC.obtainBuilder("biz_svideo").setActionName("svideo_intent_to_play").setContext(webView.context)
            .setParamWithNoKey(data.text("videoUrl")).build()
            .callAsyncCallbackOnMainThread { _, result -> answer(describe(result)) }
    }

    fun accomplishedNoviceTaskRegister(webView: BridgeWebView) = register(webView, "accomplishedNoviceTask") { _, answer ->
        answer(true)
        (webView.context as Activity).finish()
    }

    /**
     * The whole page payload is posted as the body, and toServer shapes the reply.
     */
    fun completedActivityRegister(webView: BridgeWebView) = register(webView, "completedActivity") { data, answer ->
        toServer(ApiClient.create(JsBridgeApiService::class.java).completedActivity(data), answer)
    }

    fun publishVoteResultRegister(webView: BridgeWebView) = register(webView, "publishVoteResult") { data, answer ->
        toServer(ApiClient.create(JsBridgeApiService::class.java).publishVoteResult(data), answer)
    }

    fun downloadResourcesRegister(webView: BridgeWebView) = register(webView, "downloadResources") { data, answer ->
        val urls = data.getAsJsonArray("urls")?.map { it.asString } ?: emptyList()
        Observable.fromCallable {
            // mkdirs is a no-op when the folder already exists.
            val dir = File(PathUtils.getInternalAppCachePath(), "web_resources").apply { mkdirs() }
            // Files are named by the URL's last path segment, so ".../img/a.png" is saved as a.png
            // and two URLs with the same segment overwrite one file; paths come back in URL order,
            // and any failure answers only an error map.
            urls.map { url -> File(dir, url.substringAfterLast('/')).apply { writeBytes(download(url)) }.absolutePath }
        }.compose(SchedulerUtils.ioToMain())
            .subscribe({ answer(it) }, { answer(mapOf("error" to it.message)) })
    }

    fun scanQRCodeForResultRegister(webView: BridgeWebView) = register(webView, "scanQRCodeForResult") { _, answer ->
        val activity = webView.context as ComponentActivity
        // lateinit lets the result callback refer to the launcher it is itself being passed to.
        lateinit var launcher: ActivityResultLauncher<ScanOptions>
        // The registry key is unique per call through scanCount; a launcher registered directly on
        // the registry must be unregistered by hand, which the callback does first.
        launcher = activity.activityResultRegistry.register("scanQRCodeForResult#${++scanCount}", ScanContract()) {
            launcher.unregister()
            // contents is null when no code was read, so the page then gets null.
            answer(it.contents)
        }
        launcher.launch(ScanOptions())
    }

    fun wechatOrderRegister(webView: BridgeWebView) = register(webView, "wechatOrder") { data, answer ->
        withWeChat(webView, answer) { api -> api.sendReq(payReq(data)) }
    }

    fun wechatPayRegister(webView: BridgeWebView) = register(webView, "wechatPay") { data, answer ->
        withWeChat(webView, answer) { api -> api.sendReq(payReq(data)) }
    }

    fun jsOpenWXMiniProgramRegister(webView: BridgeWebView) = register(webView, "jsOpenWXMiniProgram") { data, answer ->
        withWeChat(webView, answer) { api ->
            api.sendReq(WXLaunchMiniProgram.Req().apply {
                userName = data.text("userName")
                path = data.text("path")
            })
        }
    }

    /**
     * Every handler registered here takes a JsonObject, and the answer function takes any value,
     * so one registration shape serves all handlers.
     */
    private fun register(webView: BridgeWebView, name: String, block: (JsonObject, (Any?) -> Unit) -> Unit) =
        webView.registerHandler(name, JsonObject::class.java, object : BridgeHandler<JsonObject, Any> {
            override fun handler(data: JsonObject?, function: CallBackFunction<out Any>) {
                // The cast widens the callback's type so that any value, including null, can be
                // passed on.
                @Suppress("UNCHECKED_CAST")
                block(data ?: JsonObject()) { (function as CallBackFunction<Any>).onCallBack(it) }
            }
        })

    /**
     * A missing key and a JSON null both give null; a number gives its text, so 5 yields "5".
     */
    private fun JsonObject.text(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    /**
     * Runs synchronously, so it is only called inside fromCallable; use closes the response on
     * every path.
     */
    private fun download(url: String): ByteArray =
        ApiClient.okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "download failed: ${response.code()}" }
            response.body()!!.bytes()
        }

    /**
     * Data is kept only when it is a String, Number or Boolean; any other type is answered as
     * null.
     */
    private fun describe(result: CCResult) = mapOf(
        "success" to result.isSuccess,
        "data" to result.getDataItemWithNoKey<Any?>(null)?.takeIf { it is String || it is Number || it is Boolean },
        "errorMessage" to result.errorMessage
    )

    /**
     * Both branches answer a map with a success key, so the page reads one shape; on error msg
     * holds the exception message.
     */
    private fun toServer(call: Observable<BaseResponse<JsonElement>>, answer: (Any?) -> Unit) {
        call.compose(SchedulerUtils.ioToMain()).subscribe({
            answer(mapOf("success" to it.isSuccessful, "data" to it.bizResult, "msg" to it.msg))
        }, { answer(mapOf("success" to false, "msg" to it.message)) })
    }

    private fun withWeChat(webView: BridgeWebView, answer: (Any?) -> Unit, request: (IWXAPI) -> Boolean) {
        val appId = webView.context.getString(R.string.wechat_app_id)
        val api = WXAPIFactory.createWXAPI(webView.context, appId, true)
        // The page gets the not-installed text when WeChat is absent, otherwise the Boolean
        // returned by request, so the answer type differs between the two cases.
        answer(if (!api.isWXAppInstalled) webView.context.getString(R.string.wechat_not_installed) else {
            // The app is registered before the request is sent.
            api.registerApp(appId)
            request(api)
        })
    }

    /**
     * Every field is copied as text, and a missing field stays null.
     */
    private fun payReq(data: JsonObject) = PayReq().apply {
        appId = data.text("appId")
        partnerId = data.text("partnerId")
        prepayId = data.text("prepayId")
        nonceStr = data.text("nonceStr")
        timeStamp = data.text("timeStamp")
        packageValue = data.text("packageValue")
        sign = data.text("sign")
    }
}
