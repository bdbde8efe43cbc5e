/*
 * Wraps the mine API for user info and face saving, running requests on io and delivering results
 * on the main thread.
 */
package com.galmetra.biz.mine.mvp.model

import com.galmetra.biz.mine.api.MineApiService
import com.galmetra.lib.base.bean.UserInfoBean
import com.galmetra.lib.base.net.BaseResponse
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import io.reactivex.rxjava3.core.Observable

class MineUserInfoModel {
    private val apiService by lazy { createApiService<MineApiService>() }

    /**
     * Keeps the BaseResponse so the caller reads its status itself.
     */
    fun saveFaceDetect(faceSupplier: String, faceImageKey: String): Observable<BaseResponse<Boolean>> =
        apiService.saveFaceDetect(faceSupplier, faceImageKey).compose(SchedulerUtils.ioToMain())

    /**
     * handleResult unwraps the response, so subscribers get the UserInfoBean itself.
     */
    fun getUserBaseInfo(): Observable<UserInfoBean> =
        apiService.getUserBaseInfo().compose(SchedulerUtils.ioToMain()).compose(ResponseUtils.handleResult())
}
