package com.galmetra.android.defaults.els.api;

import com.galmetra.android.defaults.els.util.StudyLogUtils;
import com.galmetra.lib.base.net.BaseResponse;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The course (els) endpoints of the server.
 */
public interface ElsService {

    @POST("els/studyLog")
    Observable<BaseResponse<Boolean>> saveStudyLog(@Body StudyLogUtils.StudyLog log);
}
