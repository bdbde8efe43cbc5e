/*
 * Declares the Retrofit calls of the course screen. They load chapters and study records, fetch an
 * item's play auth, send study records and heartbeats, and post study logs. Every answer is
 * wrapped in BaseResponse.
 */
package com.galmetra.android.defaults.els.api;

import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliplayAuthInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;
import com.galmetra.android.defaults.els.util.StudyLogUtils;
import com.galmetra.lib.base.net.BaseResponse;

import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The course (els) endpoints of the server.
 */
public interface ElsService {

    @GET("els/chapters")
    Observable<BaseResponse<List<AliChapterInfo>>> chapters(@Query("sourceId") String sourceId, @Query("courseId") String courseId,
                                                            @Query("providerCorpCode") String providerCorpCode);

    /**
     * The argument order differs from chapters: courseId comes before sourceId.
     */
    @GET("els/records")
    Observable<BaseResponse<List<AliplayRecordInfo>>> records(@Query("courseId") String courseId, @Query("sourceId") String sourceId,
                                                              @Query("providerCorpCode") String providerCorpCode);

    /**
     * Takes an item's resourceRelId, not its resourceId.
     */
    @GET("els/playAuth")
    Observable<BaseResponse<AliplayAuthInfo>> playAuth(@Query("resourceRelId") String resourceRelId);

    /** Sends an item's study record; kind is "progress", "finished" or "close". Answers the record's id. */
    @FormUrlEncoded
    @POST("els/record")
    Observable<BaseResponse<String>> record(@FieldMap Map<String, Object> record);

    /**
     * The course id goes as a single form field; the presenter does not read the Boolean answer.
     */
    @FormUrlEncoded
    @POST("els/heartbeat")
    Observable<BaseResponse<Boolean>> heartbeat(@retrofit2.http.Field("courseId") String courseId);

    /**
     * The log is sent as the request body, serialised by the client's converter.
     */
    @POST("els/studyLog")
    Observable<BaseResponse<Boolean>> saveStudyLog(@Body StudyLogUtils.StudyLog log);
}
