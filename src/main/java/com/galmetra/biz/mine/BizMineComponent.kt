/*
 * Routes cross-module calls for the biz_mine component. onCall picks a private handler by action
 * name, and each handler answers through CC.sendCCResult using the call id. The handlers launch
 * activities, upload face data, read the coin count, refresh user info, sign in, or build a
 * MineIndexFragment. Fetched user info is written into GlobalData so other code can read it.
 */
package com.galmetra.biz.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.billy.cc.core.component.CC
import com.billy.cc.core.component.CCResult
import com.billy.cc.core.component.IComponent
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.galmetra.biz.mine.mvp.model.MineIndexModel
import com.galmetra.biz.mine.mvp.model.MineUserInfoModel
import com.galmetra.biz.mine.ui.MineCollectionsIndexActivity
import com.galmetra.biz.mine.ui.MineIndexFragment
import com.galmetra.biz.mine.ui.MineReleaseAndReplyActivity
import com.galmetra.biz.mine.ui.popup.MineSignInPopup
import com.galmetra.lib.base.GlobalData
import com.galmetra.lib.base.bean.MyRequestServiceBean
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import com.galmetra.lib.base.utils.CCUtils
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList

/**
 * @is 组件实现类, 对应 cc 配置
 */
class BizMineComponent : IComponent {
    /**
     * Name under which CC routes calls to this component, so callers must use this exact string.
     */
    override fun getName(): String {
        return "biz_mine"
    }

    /**
     * Returning true tells CC that the result will come later from an asynchronous callback, so
     * the call stays open. False is used where the handler sends its result before returning.
     */
    override fun onCall(cc: CC): Boolean {
        val actionName = cc.actionName
        val context = cc.context

        when (actionName) {

            "action_mine_intent_mine_collections_activity" -> {
                //跳转到我的收藏页
                intent2MineCollectionsActivity(cc, context)
                return false
            }

            "action_mine_intent_mine_release_and_reply_activity" -> {
                //跳转 我发布的、回复的 页面
                intent2MineReleaseAndReply(cc, context)
                return false
            }

            "mine_face_info_upload" -> {
                //上传人脸信息
                uploadFaceInfo(cc)
                return true
            }

            "mine_user_tbc_coin_count" -> {
                //查询用户 赞币 数量
                getUserStatisticsInfo4TbcCoin(cc)
                return true
            }

            "mine_update_user_info" -> {
                //用户信息更新
                updateUserInfo(cc)
                return false
            }

            "mine_auto_sign_in" -> {
                autoSignIn(cc, context)
                return true
            }

            "mine_new_instance_mine_index_fragment" -> {
                //获取 MineIndexFragment 实例
                getMineIndexFragment(cc)
                return false
            }

            else -> {
            }
        }
        //错误
        CC.sendCCResult(cc.callId, CCResult.errorUnsupportedActionName())
        return false
    }

    private fun intent2MineCollectionsActivity(cc: CC, context: Context) {
        //跳转到我的收藏页
        if (CCUtils.checkContextInstanceOfActivity(cc)) return
        context.startActivity(Intent(context, MineCollectionsIndexActivity::class.java))
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun intent2MineReleaseAndReply(cc: CC, context: Context) {
        //跳转 我发布的、回复的 页面
        if (CCUtils.checkContextInstanceOfActivity(cc)) return
        context.startActivity(Intent(context, MineReleaseAndReplyActivity::class.java))
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun uploadFaceInfo(cc: CC) {
        val faceSupplier: String = cc.getParamItem("faceSupplier")
        val imgPath: String = cc.getParamItem("imgPath")
        // Asks the biz_mine_provide component to process the image at imgPath. Its no-key result
        // becomes the data that is passed with faceSupplier to saveFaceDetect.
        CC.obtainBuilder("biz_mine_provide")
            .setActionName("mine_face_info_upload_provide")
            .setParamWithNoKey(imgPath)
            .build()
            .callAsync { _, result ->
                if (result.isSuccess) {
                    MineUserInfoModel().saveFaceDetect(faceSupplier, result.getDataItemWithNoKey("")!!)
                        .flatMap {
                            // The fresh user profile is fetched only when the face record reports
                            // bizResult true. Otherwise the stream fails with the server message,
                            // which reaches the error callback below.
                            if (it.bizResult == true) {
                                MineUserInfoModel().getUserBaseInfo()
                            } else {
                                Observable.error(Exception(it.msg))
                            }
                        }
                        .subscribe({
                            // The refreshed profile is cached globally before success is reported,
                            // so the caller can read the updated user info as soon as it is
                            // notified.
                            GlobalData.getInstance().setUserInfo(it)
                            CC.sendCCResult(cc.callId, CCResult.success())
                        }, {
                            CC.sendCCResult(cc.callId, CCResult.error(it.message))
                        })
                } else {
                    // When the provider call fails, its own message is forwarded and
                    // saveFaceDetect is never called.
                    CC.sendCCResult(cc.callId, CCResult.error(result.errorMessage))
                }
            }
    }

    /**
     * Reads userId from the cached user info. The elvis branch fires only when that info or its
     * userId is null, because subscribe returns a non-null Disposable. On success, coinAmount is
     * sent as the no-key result.
     */
    private fun getUserStatisticsInfo4TbcCoin(cc: CC) {
        //查询用户 赞币 数量
        GlobalData.getInstance().getUserInfo()?.userId?.let { userId ->
            MineIndexModel().getUserStatisticsInfo(userId)
                .compose(SchedulerUtils.ioToMain())
                .compose(ResponseUtils.handleResult())
                .subscribe({
                    CC.sendCCResult(cc.callId, CCResult.successWithNoKey(it.coinAmount))
                }, {
                    CC.sendCCResult(cc.callId, CCResult.error(ExceptionHandle.handleMessage(it)))
                })
        } ?: CC.sendCCResult(cc.callId, CCResult.error("用户ID为空"))
    }

    /**
     * Starts the profile fetch but reports success right away without waiting for it. When the
     * fetch completes, the profile is cached in GlobalData and sent as JSON to biz_mine_provide. A
     * failed fetch has no further effect.
     */
    private fun updateUserInfo(cc: CC) {
        //用户信息更新
        MineUserInfoModel().getUserBaseInfo()
            .subscribe({ result ->
                GlobalData.getInstance().setUserInfo(result)
                CC.obtainBuilder("biz_mine_provide")
                    .setActionName("mine_update_user_info_provide")
                    .setParamWithNoKey(GsonUtils.toJson(result))
                    .build()
                    .call()
            }, { })
        CC.sendCCResult(cc.callId, CCResult.success())
    }

    private fun autoSignIn(cc: CC, context: Context) {
        if (CCUtils.checkContextInstanceOfActivity(cc)) return
        // saveSign already unwraps the response. If haveSign is false, the result is a
        // MineSignInPopup built on the caller's context. If it is true, the result is an error
        // saying the user is already signed in.
        MineIndexModel().saveSign()
            .subscribe({
                if (!it.haveSign) {
                    CC.sendCCResult(cc.callId, CCResult.successWithNoKey(MineSignInPopup(context, it)))
                } else {
                    CC.sendCCResult(cc.callId, CCResult.error("已签到"))
                }
            }, {
                CC.sendCCResult(cc.callId, CCResult.error(ExceptionHandle.handleMessage(it)))
            })
    }

    private fun getMineIndexFragment(cc: CC) {
        // TypeToken keeps the generic element type, so Gson builds MyRequestServiceBean items
        // instead of untyped maps. A null parse result falls back to an empty list, so the
        // fragment always receives a list.
        val type = object : TypeToken<ArrayList<MyRequestServiceBean>>() {}.type
        val moduleList = GsonUtils.fromJson(cc.getParamItem<String>("moduleList"), type)
                as ArrayList<MyRequestServiceBean>? ?: arrayListOf()

        // templateName may be null, in which case the title argument is stored as null.
        val templateName = cc.getParamItem<String>("templateName")
        val fragment = MineIndexFragment()
        val args = Bundle()
        // putParcelableArrayList requires MyRequestServiceBean to be Parcelable.
        args.putParcelableArrayList("key_mine_index_fragment_data_list", moduleList)
        args.putString("key_mine_index_fragment_title", templateName)
        fragment.arguments = args
        // The fragment is returned unattached as the no-key result, and adding it to a screen is
        // left to the caller.
        CC.sendCCResult(cc.callId, CCResult.successWithNoKey(fragment))
    }
}
