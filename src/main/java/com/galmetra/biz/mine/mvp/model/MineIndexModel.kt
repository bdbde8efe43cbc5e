/*
 * Exposes the mine-page network calls as RxJava Observables over one lazily created
 * MineApiService, and each call is switched by SchedulerUtils.ioToMain. Calls that return
 * BaseResponse leave unwrapping to the caller, as BizMineComponent does for the statistics call.
 * The others pass through ResponseUtils.handleResult or handleResultNullable before reaching
 * subscribers.
 */
package com.galmetra.biz.mine.mvp.model

import com.galmetra.biz.mine.api.MineApiService
import com.galmetra.biz.mine.mvp.model.bean.GroupBean
import com.galmetra.biz.mine.mvp.model.bean.LoadSignInfoBean
import com.galmetra.biz.mine.mvp.model.bean.SignInInfoBean
import com.galmetra.biz.mine.mvp.model.bean.UserStatisticsBean
import com.galmetra.lib.base.bean.UserInfoBean
import com.galmetra.lib.base.net.BaseResponse
import com.galmetra.lib.base.net.BizResultNullable
import com.galmetra.lib.base.net.ResponseUtils
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils
import io.reactivex.rxjava3.core.Observable

/**
 * @is 业务内容
 */
class MineIndexModel {

    /**
     * Created on first use and shared by every call on this instance, while each new
     * MineIndexModel builds its own.
     */
    private val apiService by lazy { createApiService<MineApiService>() }

    /**
     * Emits the raw BaseResponse, so the caller has to unwrap or check it.
     */
    fun getUserBaseInfo(): Observable<BaseResponse<UserInfoBean>> {
        return apiService.getUserBaseInfo()
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The user id is sent as a single-entry map under the key userId.
     */
    fun getUserStatisticsInfo(userId: String): Observable<BaseResponse<UserStatisticsBean>> {
        return apiService.getUserStatisticsInfo(mapOf("userId" to userId))
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses handleResultNullable, so subscribers receive a BizResultNullable wrapper instead of a
     * bare LoadSignInfoBean.
     */
    fun getLoadSignInfo(): Observable<BizResultNullable<LoadSignInfoBean>> {
        return apiService.loadSignInfo()
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResultNullable())
    }

    /**
     * This call and the two below emit only the unwrapped data, and failures raised by
     * handleResult reach the subscriber's error callback.
     */
    fun saveSign(): Observable<SignInInfoBean> {
        return apiService.saveSign()
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
    }

    fun getOnlineService(): Observable<String> {
        return apiService.getAdaptedLink()
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
    }

    fun getGroupSsoList(): Observable<List<GroupBean>> {
        return apiService.groupSsoList()
            .compose(SchedulerUtils.ioToMain())
            .compose(ResponseUtils.handleResult())
    }

}
