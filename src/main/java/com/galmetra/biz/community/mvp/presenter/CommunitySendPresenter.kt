/*
 * Publishes colleague posts of three kinds (text with pictures, short video, audio) and updates a
 * colleague's status, reporting results and errors to the view. Each publish path first uploads
 * its media, through a component call or a direct storage upload, and then hands the returned file
 * ids to sendColleague. Callers show the loading indicator before posting, and sendColleague's
 * doFinally dismisses it. Every Rx subscription is registered with addSubscription.
 */
package com.galmetra.biz.community.mvp.presenter

import com.billy.cc.core.component.CC
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.galmetra.biz.community.mvp.contract.CommunitySendContract
import com.galmetra.biz.community.mvp.model.CommunitySendModel
import com.galmetra.biz.community.mvp.model.bean.AudioMicroRes
import com.galmetra.biz.community.mvp.model.bean.FileUploadResult
import com.galmetra.biz.community.mvp.model.bean.OpenColleagueMessage
import com.galmetra.biz.community.mvp.model.bean.SendColleagueBean
import com.galmetra.biz.community.mvp.model.bean.ShortVideoBean
import com.galmetra.lib.base.base.BasePresenter
import com.galmetra.lib.base.net.BaseResponse
import com.galmetra.lib.base.net.exception.ExceptionHandle
import com.galmetra.lib.base.utils.ossUploadFile
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

class CommunitySendPresenter : BasePresenter<CommunitySendContract.View>(), CommunitySendContract.Presenter {

    private val communitySendModel = CommunitySendModel()

    /**
     * The loading indicator appears on subscribe and is dismissed in doFinally on both success and
     * error. Errors become toast text through ExceptionHandle.
     */
    override fun sendUpdateColleagueAndStatus(bean: OpenColleagueMessage) =
        communitySendModel.sendUpdateColleagueAndStatus(bean)
            .doOnSubscribe { mRootView?.showLoading() }
            .doFinally { mRootView?.dismissLoading() }
            .subscribe({
                mRootView?.sendUpdateColleagueAndStatusResult(it.bizResult)
            },
                { mRootView?.showToast(ExceptionHandle.handleMessage(it)) }
            ).run { addSubscription(this) }

    /**
     * Loading is shown here and not in sendColleague. It is dismissed either by sendColleague's
     * doFinally or by the upload failure branch below.
     */
    override fun publishTextTypeColleague(contentStr: String, picList: List<String>) {
        mRootView?.showLoading()
        // Blank paths are dropped, so ["a.jpg", ""] uploads only a.jpg. If every path is blank,
        // the text is posted with no component call.
        val pics = picList.filter { it.isNotEmpty() }
        if (pics.isEmpty()) {
            sendColleague(SendColleagueBean(contentStr, null, null))
        } else {
            // The pictures go to the upload component as a JSON array. Its callback runs on the
            // main thread, so the view calls inside it do too.
            CC.obtainBuilder("biz_community_provide")
                .setActionName("community_upload_pic_list_provide")
                .addParam("COMMUNITY_SEND_PICTURES", GsonUtils.toJson(pics))
                .build()
                .callAsyncCallbackOnMainThread { cc, result ->
                    if (result.isSuccess) {
                        // The component's data is parsed from JSON into a list of
                        // FileUploadResult.
                        val list =
                            GsonUtils.fromJson<ArrayList<FileUploadResult>>(
                                result.getDataItemWithNoKey(""),
                                object :
                                    TypeToken<List<FileUploadResult?>?>() {}.type
                            )
                        // Joins the uploaded pictures' stored file ids with commas
                        val pictureIdsStr = StringBuilder()
                        // For example, stored ids 11 and 12 produce "11,12". The comma is added
                        // only before the second and later ids.
                        for (item in list) {
                            if (pictureIdsStr.isNotEmpty()) {
                                pictureIdsStr.append(",")
                            }
                            pictureIdsStr.append(item.storedFileId)
                        }
                        sendColleague(
                            SendColleagueBean(
                                contentStr,
                                null,
                                null,
                                pictureIdsStr.toString()
                            )
                        )
                    } else {
                        // sendColleague is never reached on this branch, so loading must be
                        // dismissed here.
                        mRootView?.dismissLoading()
                        mRootView?.showToast(result.errorMessage)
                    }
                }
        }
    }

    /**
     * zip subscribes to both uploads and waits for one key from each before building the
     * ShortVideoBean.
     */
    override fun publishVideoTypeColleague(
        contentStr: String,
        coverPath: String,
        videoPath: String
    ) {
        // A null key from the upload callback is emitted as an empty string, and the check in
        // flatMap turns that into an error. If no key arrives within 60 seconds, the timeout
        // switches to an error observable.
        val videoObservable = Observable.create<String> {
            ossUploadFile(videoPath, "colleague/video", callback = { _, key ->
                it.onNext(key ?: "")
                it.onComplete()
            })
        }
            .timeout(60, TimeUnit.SECONDS, Observable.error(Throwable("上传超时")))
        // The cover upload gets a 30-second timeout, half of the video's.
        val coverObservable = Observable.create<String> {
            ossUploadFile(coverPath, "colleague/image", callback = { _, key ->
                it.onNext(key ?: "")
                it.onComplete()
            })
        }
            .timeout(30, TimeUnit.SECONDS, Observable.error(Throwable("上传超时")))
        // The video key becomes the first ShortVideoBean argument and the cover key the second.
        Observable.zip(
            videoObservable,
            coverObservable,
            { name, url -> ShortVideoBean(name, url) })
            .flatMap {
                // Both keys must be non-empty before the video is saved. Otherwise an error
                // reaches the subscriber and is shown as a toast.
                if (it.microVideoCover.isNotEmpty() && it.microVideoStoreFileId.isNotEmpty()) {
                    communitySendModel.saveMicroVideo(it)
                } else {
                    Observable.error<BaseResponse<String>>(Throwable("上传失败"))
                }
            }
            .doOnSubscribe { mRootView?.showLoading() }
            .doFinally { mRootView?.dismissLoading() }
            .subscribe(
                {
                    // On success, the saved video's bizResult is posted as the second
                    // SendColleagueBean field with type MICRO_VIDEO. On failure, the response
                    // message is shown instead.
                    if (it.isSuccessful) {
                        sendColleague(SendColleagueBean(contentStr, it.bizResult, "MICRO_VIDEO"))
                    } else {
                        mRootView?.showToast(it.msg)
                    }
                },
                { mRootView?.showToast(ExceptionHandle.handleMessage(it)) })
            .run { addSubscription(this) }
    }

    /**
     * This method never shows loading itself. It relies on the caller having shown it and
     * dismisses it once the post finishes or fails.
     */
    override fun sendColleague(bean: SendColleagueBean) =
        communitySendModel.sendColleague(bean)
            .doFinally { mRootView?.dismissLoading() }
            .subscribe(
                {
                    mRootView?.sendColleagueResult(it.bizResult)
                },
                { mRootView?.showToast(ExceptionHandle.handleMessage(it)) }
            )
            .run { addSubscription(this) }

    /**
     * The audio list is sent to the component as JSON. The data that comes back is passed
     * unchanged as storedFileId, with type AUDIO_COURSE.
     */
    override fun publishAudioTypeColleague(contentStr: String, audioResList: List<AudioMicroRes>) {
        mRootView?.showLoading()
        CC.obtainBuilder("biz_community_provide")
            .setActionName("community_upload_audio_list_provide")
            .addParam("graphic_list", GsonUtils.toJson(audioResList))
            .build()
            .callAsyncCallbackOnMainThread { cc, result ->
                if (result.isSuccess) {
                    val list =
                        result.getDataItemWithNoKey("")
                    sendColleague(
                        SendColleagueBean(
                            contentStr, storedFileId = list,
                            communityType = "AUDIO_COURSE"
                        )
                    )
                } else {
                    // A failed upload never reaches sendColleague, so loading is dismissed here
                    // before the error is shown.
                    mRootView?.dismissLoading()
                    mRootView?.showToast(result.errorMessage)
                }
            }
    }
}
