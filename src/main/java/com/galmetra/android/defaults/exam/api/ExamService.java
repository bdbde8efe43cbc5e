/*
 * Declares the exam endpoints as Retrofit calls that return Observables of the server's
 * BaseResponse envelope. ExamDetailPresenter and ExamRankActivity create it through ApiClient, and
 * nothing is sent until they subscribe.
 */
package com.galmetra.android.defaults.exam.api;

import com.galmetra.android.defaults.exam.domain.ExamInfoNew;
import com.galmetra.android.defaults.exam.ui.ExamRankActivity;
import com.galmetra.lib.base.net.BaseResponse;

import java.util.List;

import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/** The exam endpoints of the server. */
public interface ExamService {
    @GET("exam/detail")
    Observable<BaseResponse<ExamInfoNew>> viewExam(@Query("examId") String examId);

    @GET("exam/paperView")
    Observable<BaseResponse<Object>> myExamPaperView(@Query("examId") String examId);

    /**
     * Both values go as form fields; the presenter's matching method takes them in the opposite
     * order, code first.
     */
    @FormUrlEncoded
    @POST("exam/enterPaper")
    Observable<BaseResponse<Object>> enterMyExamPaper(@Field("examId") String examId, @Field("confirmCode") String confirmCode);

    @FormUrlEncoded
    @POST("exam/sendCode")
    Observable<BaseResponse<Boolean>> sendConfirmCode(@Field("examId") String examId);

    /**
     * The list element is the rank activity's nested RankItem, whose fields are read directly when
     * each line is drawn.
     */
    @GET("exam/rank")
    Observable<BaseResponse<List<ExamRankActivity.RankItem>>> rank(@Query("examId") String examId);
}
