/*
 * Shows a web page inside a BridgeWebView. The page URL and an optional title come from the
 * "web_intent_data" bundle in the launching intent. A native toolbar (back, close, title and one
 * right-hand action) surrounds the page, and the page can restyle that toolbar through JS bridge
 * handlers, which setupJSBridgeWithWebType registers from initView. startLoad asks for storage
 * permission and loads the formatted URL whether or not permission is granted. Back presses walk
 * the web history before leaving the activity, and resume, pause and destroy are passed on to the
 * web view.
 */
package com.galmetra.biz.web.ui

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.graphics.PixelFormat
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.orhanobut.logger.Logger
import com.galmetra.biz.web.R
import com.galmetra.lib.base.doDestroy
import com.galmetra.lib.base.base.BaseActivity
import com.galmetra.lib.base.constant.CommonConstant
import com.galmetra.lib.base.utils.PermissionUtils
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.WebUrlUtils
import com.galmetra.lib.jsbridge.BridgeHandler
import com.galmetra.lib.jsbridge.BridgeWebView
import com.galmetra.lib.jsbridge.CallBackFunction
import com.galmetra.lib.jsbridge.utils.JSBridgeHandlerUtils
import kotlinx.android.synthetic.main.biz_web_tbc_activity.*

/**
 * H5页面交互
 */
open class TbcWebActivity : BaseActivity() {

    companion object {
        const val TAG = "TbcWebActivity"
    }

    override fun layoutId(): Int = R.layout.biz_web_tbc_activity

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .titleBar(toolbar)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()
    }

    // Null when the intent has no such extra; protected so subclasses can read their own keys from
    // the same bundle.
    protected val dataBundle: Bundle? by lazy { intent.getBundleExtra("web_intent_data") }

    // Null when absent. initView and the received-title listener both test it, so a title from the
    // intent always wins over the page's own title.
    private val webTitle: String? by lazy { dataBundle?.getString("web_intent_data_title") }

    // Kotlin's nullable toString turns a missing bundle or key into the text "null", so this value
    // itself is never null.
    private val webUrl: String by lazy { dataBundle?.getString("web_intent_data_url").toString() }

    override fun initData() {
        // Sets the activity window's pixel format to translucent.
        window.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun initView() {
        tvTbcWebTitle.text = webTitle
        ivTbcWebBack.setOnClickListener {
            onBackPressedSupport()
        }
        tvTbcWebClose.setOnClickListener {
            finish()
        }
        // Only in debug mode does tapping the title copy the web view's current URL.
        if (CommonConstant.getDebugMode()) {
            tvTbcWebTitle.setOnClickListener {
                ClipboardUtils.copyText(bridgeWebView.url)
                ToastUtils.showShort("当前网页URL已复制到剪贴板")
            }
        }
        // Hands filePathCallback to both CameraGranted and CameraDenied, so whichever outcome of
        // the camera request runs can answer the page's chooser. The lambda always returns true.
        bridgeWebView.onShowFileChooserListener = { _, filePathCallback, fileChooserParams ->
            PermissionUtils.requestCamera(CameraGranted(this, fileChooserParams, filePathCallback),
                CameraDenied(filePathCallback))
            true
        }
        bridgeWebView.onReceivedTitleListener = { _, receivedTitle ->
            if (CommonConstant.getDebugMode()) Log.d(TAG, "titleregister:$receivedTitle")
            if (webTitle.isNullOrEmpty()) {
                tvTbcWebTitle.text = receivedTitle
            }
        }
        bridgeWebView.videoViewFullScreenCallback = object : BridgeWebView.VideoViewFullScreenCallback {
            override fun notifyFullScreenChanged(isFullScreen: Boolean) {
                if (CommonConstant.getDebugMode()) Log.d(TAG, "notifyFullScreenChanged:$isFullScreen")
                // Entering full screen hides the toolbar and frees the orientation. Leaving full
                // screen restores the toolbar and locks the screen back to portrait.
                toolbar.visibility = if (isFullScreen) View.GONE else View.VISIBLE
                requestedOrientation = if (isFullScreen) SCREEN_ORIENTATION_UNSPECIFIED else SCREEN_ORIENTATION_PORTRAIT
            }
        }
        // The close button is always shown, and it finishes the activity however deep the web
        // history is.
        tvTbcWebClose.visibility = View.VISIBLE
        setupJSBridgeWithWebType()
    }

    override fun startLoad() {
        // A local function, so the granted and denied paths load the same formatted URL.
        fun startLoadUrl() {
            val newWebUrl = formatWebUrl()
            Logger.t(TAG).d("webTitle = $webTitle\nwebUrl = $newWebUrl")
            bridgeWebView.loadUrl(newWebUrl)
        }
        // Permission does not gate loading; a denial only adds a warning toast before the load.
        PermissionUtils.requestStorage({
            startLoadUrl()
        }, {
            ToastUtils.showShort("拒绝授予相关权限，可能导致部分功能异常")
            startLoadUrl()
        })
    }

    /**
     * 拼接链接地址
     */
    open fun formatWebUrl(): String {
        // Subclasses may override this to build the URL differently; the default adds parameters
        // through WebUrlUtils.appendURLParam.
        return WebUrlUtils.appendURLParam(webUrl)
    }

    /**
     * 设置H5交互类型
     */
    private fun setupJSBridgeWithWebType() {
        JSBridgeHandlerUtils.setTitleStatusBarRegister(bridgeWebView, object : BridgeHandler<Int, Any> {
            // Mode 1 lays the page under a transparent toolbar, mode 2 hides the toolbar, and any
            // other value, including null or 0, restores the white toolbar. Every mode replies to
            // the page with the status bar height, so the page can pad its own content.
            override fun handler(data: Int?, function: CallBackFunction<out Any>) {
                Logger.t("JSBridge").d(GsonUtils.toJson(data))
                when (data) {
                    1 -> { // 1.透明化
                        toolbar.visibility = View.VISIBLE
                        toolbar.setBackgroundResource(0)
                        ivTbcWebBack.setImageResource(R.drawable.ic_arrow_left_shadow)
                        tvTbcWebTitle.visibility = View.GONE
                        viewTbcWebLine.visibility = View.GONE
                        // Must come before applyTo, so the constraint change is animated rather
                        // than snapped.
                        TransitionManager.beginDelayedTransition(clTbcWebLayout)
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(clTbcWebLayout)
                        // Clearing the old top constraint first means the web view ends up with
                        // exactly one top anchor: the parent top, so it draws behind the
                        // transparent toolbar.
                        constraintSet.clear(bridgeWebView.id, ConstraintSet.TOP)
                        constraintSet.connect(bridgeWebView.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
                        constraintSet.applyTo(clTbcWebLayout)
                    }
                    2 -> { // 2.隐藏
                        // Only visibility changes here; the web view's top constraint stays as the
                        // last mode 0 or 1 left it.
                        toolbar.visibility = View.GONE
                    }
                    else -> { // 0.展示
                        toolbar.visibility = View.VISIBLE
                        toolbar.setBackgroundResource(R.color.white)
                        ivTbcWebBack.setImageResource(R.drawable.ic_arrow_left_black)
                        tvTbcWebTitle.visibility = View.VISIBLE
                        viewTbcWebLine.visibility = View.VISIBLE
                        TransitionManager.beginDelayedTransition(clTbcWebLayout)
                        val constraintSet = ConstraintSet()
                        constraintSet.clone(clTbcWebLayout)
                        constraintSet.clear(bridgeWebView.id, ConstraintSet.TOP)
                        // Re-anchors the web view below the toolbar, undoing the full-height
                        // layout of mode 1.
                        constraintSet.connect(bridgeWebView.id, ConstraintSet.TOP, toolbar.id, ConstraintSet.BOTTOM)
                        constraintSet.applyTo(clTbcWebLayout)
                    }
                }
                (function as CallBackFunction<Any>).onCallBack(BarUtils.getStatusBarHeight())
            }
        })
        JSBridgeHandlerUtils.setTitleTextRegister(bridgeWebView, object : BridgeHandler<String, Any> {
            // Sets the title to whatever the page sends, null included. This handler sends no
            // reply through function.
            override fun handler(data: String?, function: CallBackFunction<out Any>) {
                if (CommonConstant.getDebugMode()) Log.d(TAG, "setTitleTextRegister:${this@TbcWebActivity.title}")
                tvTbcWebTitle.text = data
            }
        })
        JSBridgeHandlerUtils.setTitleRightBtnRegister(bridgeWebView, object : BridgeHandler<Int, Any> {
            override fun handler(data: Int?, function: CallBackFunction<out Any>) {
                // Each branch shows one right-hand control and hides the other. A repeated call
                // replaces the click listener, because setOnClickListener keeps only the latest
                // one.
                when (data) {
                    1 -> {
                        ivTbcWebRight.visibility = View.VISIBLE
                        ivTbcWebRight.setImageResource(R.drawable.ic_share_black)
                        ivTbcWebRight.setOnClickListener {
                            // The share icon asks the page for its data through "getShareData",
                            // and ShareDataCallBack handles the reply.
                            bridgeWebView.callHandler("getShareData", null, ShareDataCallBack(this@TbcWebActivity))
                        }
                        tvTbcWebRight.visibility = View.GONE
                    }
                    2 -> {
                        ivTbcWebRight.visibility = View.VISIBLE
                        ivTbcWebRight.setImageResource(R.drawable.ic_music_open)
                        // Modes 2 and 3 differ only in their starting icon. The listener receives
                        // that mode and the icon view.
                        ivTbcWebRight.setOnClickListener(MusicToggleClickListener(data, this@TbcWebActivity, ivTbcWebRight))
                        tvTbcWebRight.visibility = View.GONE
                    }
                    3 -> {
                        ivTbcWebRight.visibility = View.VISIBLE
                        ivTbcWebRight.setImageResource(R.drawable.ic_music_close)
                        ivTbcWebRight.setOnClickListener(MusicToggleClickListener(data, this@TbcWebActivity, ivTbcWebRight))
                        tvTbcWebRight.visibility = View.GONE
                    }
                    4 -> {
                        ivTbcWebRight.visibility = View.GONE
                        tvTbcWebRight.visibility = View.VISIBLE
                        tvTbcWebRight.text = ResUtils.getString(R.string.biz_web_rank_rule)
                        tvTbcWebRight.setOnClickListener {
                            // The rank-rule button only triggers "showRankRule" on the page; any
                            // reply is ignored.
                            bridgeWebView.callHandler("showRankRule", null, object : CallBackFunction<Any> {
                                override fun onCallBack(data: Any?) {

                                }
                            })
                        }
                    }
                    else -> {
                        // Any other value, null included, hides both right-hand controls.
                        ivTbcWebRight.visibility = View.GONE
                        tvTbcWebRight.visibility = View.GONE
                    }
                }
            }
        })
        // These handlers are registered entirely inside JSBridgeHandlerUtils. Only
        // closeWebPageRegister also receives this activity.
        JSBridgeHandlerUtils.scanQRCodeForResultRegister(bridgeWebView) // 扫描二维码
        JSBridgeHandlerUtils.saveImageRegister(bridgeWebView) // 保存图片
        JSBridgeHandlerUtils.jsOpenUrlRegister(bridgeWebView) // 打开URL链接
        JSBridgeHandlerUtils.jsOpenModuleRegister(bridgeWebView) // 打开相关模块
        JSBridgeHandlerUtils.updateUserInfoRegister(bridgeWebView) // 刷新用户信息
        JSBridgeHandlerUtils.shareSocializeRegister(bridgeWebView) // 分享
        JSBridgeHandlerUtils.viewBigPictureRegister(bridgeWebView) // 查看大图
        JSBridgeHandlerUtils.closeWebPageRegister(bridgeWebView, this) // 关闭当前WebView

        JSBridgeHandlerUtils.openStudyMapStageDetailRegister(bridgeWebView) // 关闭当前 webview 并跳转到 itemid 的对应关卡页面 注册
        JSBridgeHandlerUtils.downloadResourcesRegister(bridgeWebView) // 活动 H5 预下载资源

        JSBridgeHandlerUtils.playScoRegister(bridgeWebView) // 播放视频 注册
        JSBridgeHandlerUtils.finishCourseRegister(bridgeWebView) // 完成课程 注册
        JSBridgeHandlerUtils.enterTinyCourseRegister(bridgeWebView) // 跳转闯关
        JSBridgeHandlerUtils.publishVoteResultRegister(bridgeWebView) // 投票
        JSBridgeHandlerUtils.toVipCourseDetailRegister(bridgeWebView) // vip 课程
        JSBridgeHandlerUtils.accomplishedNoviceTaskRegister(bridgeWebView) // 跳转首页
        JSBridgeHandlerUtils.completedActivityRegister(bridgeWebView) // 完成活动，卡片发放
        JSBridgeHandlerUtils.wechatOrderRegister(bridgeWebView) // 微信获取预付订单信息
        JSBridgeHandlerUtils.wechatPayRegister(bridgeWebView) // 微信支付
        JSBridgeHandlerUtils.jsOpenUrlWithoutAppRegister(bridgeWebView) // 打开 url ，考虑是内部 app 外部的 接口数据 url，需要拼接参数
        JSBridgeHandlerUtils.jsOpenWXMiniProgramRegister(bridgeWebView) // 打开微信小程序
    }

    // Steps back through the web view's history first, so the activity handles back only once
    // there is no earlier page.
    override fun onBackPressedSupport() {
        if (bridgeWebView.canGoBack()) {
            bridgeWebView.goBack()
        } else {
            super.onBackPressedSupport()
        }
    }

    override fun onResume() {
        super.onResume()
        // Keeps the web view's own pause state in step with the activity.
        bridgeWebView.onResume()
    }

    override fun onPause() {
        super.onPause()
        bridgeWebView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is handed to doDestroy after the base class has finished its own teardown.
        doDestroy(bridgeWebView)
    }
}
