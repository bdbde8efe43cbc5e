/*
 * Exposes a CC component that other modules reach by action name to open live-streaming and live
 * or playback room screens. onCall dispatches each action. The RTMP path opens PolyvRTMPActivity
 * either directly or after PolyvRTMPLoginVerify accepts the channel and password. The cloud-class
 * path parses a JSON PolyvActivityInfo and logs in through one lazily created
 * PLVSceneLoginManager, for live or for playback. It then launches the cloud-class or e-commerce
 * activity chosen by startWay and checked against the returned channel type. A loading indicator
 * is shown before each login and dismissed in its callbacks and on early returns for missing ids.
 */
package com.easefun.polyv.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.billy.cc.core.component.IMainThread
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.Utils
import com.easefun.polyv.live.popup.LiveFacePopUp
import com.easefun.polyv.live.rtmp.PolyvRTMPActivity
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity
import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller
import com.easefun.polyv.livecommon.module.config.PLVLiveScene
import com.easefun.polyv.livecommon.module.model.bean.PolyvActivityInfo
import com.easefun.polyv.liveecommerce.scenes.PLVECLiveEcommerceActivity
import com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager
import com.easefun.polyv.livescenes.feature.login.PolyvLiveLoginResult
import com.easefun.polyv.livescenes.feature.login.PolyvPlaybackLoginResult
import com.easefun.polyvsdk.rtmp.core.login.IPolyvRTMPLoginListener
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginVerify
import com.plv.livescenes.feature.login.IPLVSceneLoginManager
import com.plv.thirdpart.blankj.utilcode.util.ToastUtils
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.utils.CCUtils
import com.galmetra.lib.base.utils.LoadingUtils
import com.galmetra.lib.base.utils.ResUtils
import com.galmetra.lib.base.utils.TbcEncryptUtils
import io.reactivex.disposables.Disposable

class BizLiveComponent : IComponent, IMainThread {
    private var verifyDispose: Disposable? = null
    private var liveDetailDisposable: Disposable? = null
    private var getTokenDisposable: Disposable? = null
    private var isParticipant = false
    /**
     * Returning true tells CC the result arrives later; only "verify_polyv_login" does so, because
     * its result is sent once the login is verified or refused. The other branches send a result
     * before returning false.
     */
    override fun onCall(cc: CC): Boolean {
        // Any action name not matched below falls through to the unsupported-action error, which
        // is also sent for a null name.
        when (cc.getActionName()) {
            "create_polyv_live_streaming" -> {
                // This action skips the password check and opens the streaming screen at once;
                // veryLoginThenIntent2PolyvMain sends the CC result itself.
                veryLoginThenIntent2PolyvMain(cc.context, cc)
                return false
            }
            "action_course_get_pop_up" -> {
                // The result value is a new LiveFacePopUp built on the caller's context, sent with
                // no key.
                CC.sendCCResult(cc.callId, CCResult.successWithNoKey(LiveFacePopUp(cc.context)))
                return false
            }
            "verify_polyv_login" -> {
                // The RTMP setup runs before verifyPolyvLogin so that it is done when the verify
                // call is made.
                PolyvCloudClassApp.initRTMP()
                verifyPolyvLogin(cc, cc.context)
                return true
            }
            "login_intent_polyv_login_activity" -> {
                // The cloud setup likewise runs before the token check and login begin.
                PolyvCloudClassApp.initCloud()
                intent2PolyvCloudClassHomeActivity(cc, cc.context)
                return false
            }
        }
        CC.sendCCResult(cc.callId, CCResult.errorUnsupportedActionName())
        return false
    }

    /**
     * channelId and password are read as nullable strings, so a missing param is passed on as
     * null, while a param of another type throws at the cast.
     */
    private fun verifyPolyvLogin(cc: CC, context: Context) {
        LoadingUtils.showLoading(context)
        PolyvRTMPLoginVerify.verify(cc.getParamItem("channelId") as String?,
                cc.getParamItem("password") as String?,
                verifyPolyvLoginListener(cc), Utils.getApp())
    }

    private fun verifyPolyvLoginListener(cc: CC):IPolyvRTMPLoginListener{
        return object :IPolyvRTMPLoginListener{
            /**
             * On success this reuses the direct-launch path, whose CC result completes the call
             * that onCall left open by returning true.
             */
            override fun onLogin() {
                LoadingUtils.dismissLoading()
                veryLoginThenIntent2PolyvMain(cc.context, cc)
            }

            override fun onFail(error: String?, e: Exception?) {
                LoadingUtils.dismissLoading()
                // The toast shows the exception's message, while the CC error carries the separate
                // error string.
                ToastUtils.showShort("verify failed:" + e?.message)
                CC.sendCCResult(cc.callId, CCResult.error(error))
            }

        }
    }

    private fun intent2PolyvCloudClassHomeActivity(cc: CC, context: Context) {//保利威功能入口
        // When this check returns true the method returns before any CC result is sent.
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        checkToken(cc, context)
        // Success is sent right after checkToken starts the asynchronous login, so the caller gets
        // it before the login ends; later failures appear only as toasts.
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun checkToken(cc: CC, context: Context) {
        LoadingUtils.showLoading(context)
        // The keyless param must be a JSON string of PolyvActivityInfo; its roomId is used as the
        // channel id below.
        val polyvActivityInfo = GsonUtils.fromJson(cc.getParamItemWithNoKey() as String?, PolyvActivityInfo::class.java)
        val vid = polyvActivityInfo.vid
        val roomId = polyvActivityInfo.roomId
        // A vid that is non-blank after trimming selects playback; a null, empty or
        // whitespace-only vid such as "  " selects live.
        if (!StringUtils.isTrimEmpty(vid)) {
            loginPlayback(context, roomId, vid, polyvActivityInfo)
        } else {
            loginLive(context, roomId, polyvActivityInfo)
        }
    }


    /**
     * One manager is created on first use and reused for every later live or playback login of
     * this component instance.
     */
    private val loginManager by lazy {
        PLVSceneLoginManager()
    }

    private fun loginLive(context: Context, channelId: String?, polyvActivityInfo: PolyvActivityInfo) {
        // A missing channel id only dismisses the loading indicator; no message is shown and
        // nothing is launched.
        if (channelId.isNullOrEmpty()) {
            LoadingUtils.dismissLoading()
            return
        }
        // Only a startWay equal to "APP", case-sensitive, selects the e-commerce scene; any other
        // value selects cloud class.
        val scene: PLVLiveScene = if (polyvActivityInfo.startWay.equals("APP")) PLVLiveScene.ECOMMERCE else PLVLiveScene.CLOUDCLASS
        val cloudSettingBean = GlobalData.getInstance().cloudSetting
        // Each stored credential is decoded with TbcEncryptUtils; if thirdProductVO or the field
        // is null, the value stays null and is passed on as null.
        val polyvAppId: String? = cloudSettingBean.thirdProductVO?.polyvAppId?.let { TbcEncryptUtils.decode(it) }
        val polyvAppSecret: String? = cloudSettingBean.thirdProductVO?.polyvAppSecret?.let { TbcEncryptUtils.decode(it) }
        val polyvUserId: String? = cloudSettingBean.thirdProductVO?.polyvUserId?.let { TbcEncryptUtils.decode(it) }
        loginManager.loginLive(polyvAppId, polyvAppSecret, polyvUserId, channelId,
                object : IPLVSceneLoginManager.OnLoginListener<PolyvLiveLoginResult> {
                    override fun onLoginSuccess(result: PolyvLiveLoginResult) {
                        LoadingUtils.dismissLoading()
                        // The decoded account is stored before the channel type is checked, so it
                        // is kept even when the scene then refuses that type.
                        PLVLiveChannelConfigFiller.setupAccount(polyvUserId, polyvAppId, polyvAppSecret)
                        val channelType = result.channelTypeNew
                        when (scene) {
                            PLVLiveScene.CLOUDCLASS -> { //跳转到云课堂 或 直播带货 直播间
                                // Cloud class needs both a supported channel type and a non-empty
                                // user id; failing either shows a toast and launches nothing.
                                if (!PLVLiveScene.isCloudClassSceneSupportType(channelType)) {
                                    ToastUtils.showShort(R.string.plv_scene_login_toast_cloudclass_no_support_type)
                                } else {
                                    if (GlobalData.getInstance().userInfo == null || TextUtils.isEmpty(GlobalData.getInstance().userInfo!!.userId)) {
                                        ToastUtils.showShort(ResUtils.getString(R.string.live_detail_user_id_null_tips))
                                    } else {
                                        // The context must be an Activity here; a launch that
                                        // reports failure shows its error message.
                                        val launchRet = PLVLCCloudClassActivity.launchLive(context as Activity, channelId, channelType, getViewerId(context), getViewerName(context), polyvActivityInfo)
                                        if (!launchRet.isSuccess) {
                                            ToastUtils.showShort(launchRet.errorMessage)
                                        }
                                    }
                                }
                            }
                            // Unlike cloud class, the e-commerce scene launches without checking
                            // the user id, so getViewerId can supply its fallback "1".
                            PLVLiveScene.ECOMMERCE -> {
                                if (!PLVLiveScene.isLiveEcommerceSceneSupportType(channelType)) {
                                    ToastUtils.showShort(R.string.plv_scene_login_toast_liveecommerce_no_support_type)
                                } else {
                                    val launchRet = PLVECLiveEcommerceActivity.launchLive(
                                            context as Activity, channelId, getViewerId(context), getViewerName(context), polyvActivityInfo)
                                    if (!launchRet.isSuccess) {
                                        ToastUtils.showShort(launchRet.errorMessage)
                                    }
                                }
                            }
                        }
                    }

                    // A failed login only toasts and logs, since the CC result was already sent as
                    // success.
                    override fun onLoginFailed(errorMsg: String, throwable: Throwable) {
                        LoadingUtils.dismissLoading()
                        ToastUtils.showShort(errorMsg)
                        throwable.printStackTrace()
                    }
                })
    }


    private fun loginPlayback(context: Context, channelId: String?, vidID: String?, polyvActivityInfo: PolyvActivityInfo) {
        // Playback needs both a channel id and a vid; if either is null or empty, only the loading
        // indicator is dismissed.
        if (channelId.isNullOrEmpty() || vidID.isNullOrEmpty()) {
            LoadingUtils.dismissLoading()
            return
        }
        val scene: PLVLiveScene = if (polyvActivityInfo.startWay.equals("APP")) PLVLiveScene.ECOMMERCE else PLVLiveScene.CLOUDCLASS
        val cloudSettingBean = GlobalData.getInstance().cloudSetting
        val polyvAppId: String? = cloudSettingBean.thirdProductVO?.polyvAppId?.let { TbcEncryptUtils.decode(it) }
        val polyvAppSecret: String? = cloudSettingBean.thirdProductVO?.polyvAppSecret?.let { TbcEncryptUtils.decode(it) }
        val polyvUserId: String? = cloudSettingBean.thirdProductVO?.polyvUserId?.let { TbcEncryptUtils.decode(it) }
        // After the empty check, channelId and vidID are smart-cast to non-null, which the
        // listener's String parameters require.
        loginManager.loginPlayback(polyvAppId, polyvAppSecret, polyvUserId, channelId, vidID, playbackLoginListener(polyvUserId, polyvAppId, polyvAppSecret, scene, context, channelId, vidID, polyvActivityInfo))
    }

    /**
     * Mirrors the live listener, but launches the playback screens with vidID and keeps the same
     * rules per scene.
     */
    private fun playbackLoginListener(polyvUserId: String?, polyvAppId: String?, polyvAppSecret: String?, scene: PLVLiveScene,
                                      context: Context, channelId: String, vidID: String,
                                      polyvActivityInfo: PolyvActivityInfo): IPLVSceneLoginManager.OnLoginListener<PolyvPlaybackLoginResult> {
        return object : IPLVSceneLoginManager.OnLoginListener<PolyvPlaybackLoginResult> {
            override fun onLoginSuccess(result: PolyvPlaybackLoginResult) {
                LoadingUtils.dismissLoading()
                PLVLiveChannelConfigFiller.setupAccount(polyvUserId, polyvAppId, polyvAppSecret)
                val channelType = result.channelTypeNew
                when (scene) {
                    PLVLiveScene.CLOUDCLASS -> { //跳转到云课堂 或 直播带货 回放
                        if (!PLVLiveScene.isCloudClassSceneSupportType(channelType)) {
                            ToastUtils.showShort(R.string.plv_scene_login_toast_cloudclass_no_support_type)
                        } else {
                            if (GlobalData.getInstance().userInfo == null || TextUtils.isEmpty(GlobalData.getInstance().userInfo!!.userId)) {
                                ToastUtils.showShort(ResUtils.getString(R.string.live_detail_user_id_null_tips))
                            } else {
                                // The cloud-class playback launch also passes the channel type
                                // from the login result, as the live launch does.
                                val launchRet = PLVLCCloudClassActivity.launchPlayback(context as Activity, channelId, channelType, vidID, getViewerId(context), getViewerName(context), polyvActivityInfo)
                                if (!launchRet.isSuccess) {
                                    ToastUtils.showShort(launchRet.errorMessage)
                                }
                            }
                        }
                    }
                    PLVLiveScene.ECOMMERCE -> {
                        if (!PLVLiveScene.isLiveEcommerceSceneSupportType(channelType)) {
                            ToastUtils.showShort(R.string.plv_scene_login_toast_liveecommerce_no_support_type)
                        } else {
                            // The e-commerce playback launch takes no channel type, only the
                            // channel id and vid.
                            val launchRet = PLVECLiveEcommerceActivity.launchPlayback(
                                    context as Activity, channelId, vidID, getViewerId(context), getViewerName(context), polyvActivityInfo)
                            if (!launchRet.isSuccess) {
                                ToastUtils.showShort(launchRet.errorMessage)
                            }
                        }
                    }
                }
            }

            override fun onLoginFailed(errorMsg: String, throwable: Throwable) {
                LoadingUtils.dismissLoading()
                ToastUtils.showShort(errorMsg)
                throwable.printStackTrace()
            }
        }
    }

    /**
     * Opens PolyvRTMPActivity with channelId and Id from the CC params plus fixed extras, then
     * reports success after startActivity returns.
     */
    private fun veryLoginThenIntent2PolyvMain(context: Context, cc: CC) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) {
            return
        }
        val intent = Intent(context, PolyvRTMPActivity::class.java)
        intent.putExtra("channelId", cc.getParamItem("channelId") as String?)
        // orientation, definition, beauty and mirror are constant values here, not taken from the
        // caller.
        intent.putExtra("orientation", 1)
        intent.putExtra("definition", 2)
        intent.putExtra("isBeautyOn", true)
        intent.putExtra("isMirrorOn", true)
        intent.putExtra("Id", cc.getParamItem("Id") as String?)
        context.startActivity(intent)
        CC.sendCCResult(cc.callId, CCResult.success())
    }


    /**
     * All other action names, and a null one, return false, since String?.equals on null gives
     * false.
     */
    override fun shouldActionRunOnMainThread(actionName: String?, cc: CC?): Boolean {
        // 该Action需要在主线程执行UI操作，所以返回true，该Action会在主线程执行
        if (actionName.equals("verify_polyv_login"))
            return true
        else if (actionName.equals("login_intent_polyv_login_activity"))
            return true
        else
            return false
    }

    /**
     * Callers use this name to address the component through CC.
     */
    override fun getName(): String {
        return "biz_live"
    }

    fun getViewerId(context: Context): String? {
        // Falls back to "1" when there is no user info or its userId is null; an empty userId is
        // returned unchanged.
        var viewerId: String? = "1"
        if (null != GlobalData.getInstance().userInfo) {
            viewerId = GlobalData.getInstance().userInfo!!.userId
            if (viewerId == null) {
                viewerId = "1"
            }
        }
        return viewerId
    }

    fun getViewerName(context: Context): String? {
        // With no user info the name is an empty string; otherwise userName is used, then
        // loginName when userName is null, and the result can still be null if both are.
        var viewerName: String? = ""
        if (null != GlobalData.getInstance().userInfo) {
            viewerName = GlobalData.getInstance().userInfo!!.userName
            if (viewerName == null) {
                viewerName = GlobalData.getInstance().userInfo!!.loginName
            }
        }
        return viewerName
    }
}
