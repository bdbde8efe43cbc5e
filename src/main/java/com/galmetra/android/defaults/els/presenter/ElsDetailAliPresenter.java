/*
 * Issues the course screen's server calls and passes their results to ElsDetailAliView. The loads
 * go through load, which shows the progress indicator, switches to the main thread, unwraps the
 * response and hides the indicator again; failures are toasted. The three record methods all
 * funnel into record and differ only in the kind sent and the finished flag stored. A successful
 * chapter load also starts a fresh StudyLogUtils.logBean, which all study logs share.
 */
package com.galmetra.android.defaults.els.presenter;

import com.blankj.utilcode.util.ToastUtils;
import com.galmetra.android.defaults.els.api.ElsService;
import com.galmetra.android.defaults.els.domain.AliVideoInfo;
import com.galmetra.android.defaults.els.util.StudyLogUtils;
import com.galmetra.android.defaults.els.view.ElsDetailAliView;
import com.galmetra.lib.base.dao.AppRemoteDatabase;
import com.galmetra.lib.base.dao.CourseStudyRecordBean;
import com.galmetra.lib.base.net.ApiClient;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.net.ResponseUtils;
import com.galmetra.lib.base.net.exception.ExceptionHandle;
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The course screen's server calls. Records are saved in the local store every time, and sent to the server
 * only when asked to.
 */
public class ElsDetailAliPresenter {
    private final ElsDetailAliView view;
    private final ElsService service = ApiClient.create(ElsService.class);

    public ElsDetailAliPresenter(ElsDetailAliView view) {
        this.view = view;
    }

    /**
     * Runs on io and delivers on the main thread. handleResult turns a BaseResponse into its data,
     * so onResult gets a T. doFinally hides the indicator after success, error or disposal alike,
     * so every showProgress is matched.
     */
    private <T> void load(Observable<BaseResponse<T>> call, Consumer<T> onResult, Consumer<Throwable> onError) {
        view.showProgress();
        call.compose(SchedulerUtils.INSTANCE.<BaseResponse<T>>ioToMain())
                .compose(ResponseUtils.INSTANCE.handleResult())
                .doFinally(view::hideProgress)
                .subscribe(onResult, onError);
    }

    private static void toast(Throwable error) {
        ToastUtils.showShort(ExceptionHandle.INSTANCE.handleMessage(error));
    }

    public void getCourseInfo(String sourceId, String courseId, String providerCorpCode) {
        load(service.chapters(sourceId, courseId, providerCorpCode), chapters -> {
            // A new bean for this course replaces the shared one before the chapters are shown.
            // Logs sent from then on carry this course's id; until then they carry the previous
            // bean, or null.
            StudyLogUtils.logBean = new StudyLogUtils.LogBean(courseId);
            view.showAliChapterList(chapters);
        }, error -> {
            toast(error);
            view.getCourseInfoFailed();
        });
    }

    public void getStudyRecordList(String courseId, String sourceId, String providerCorpCode) {
        load(service.records(courseId, sourceId, providerCorpCode), view::showStudyRecordList, error -> {
            toast(error);
            // On failure the view still gets a call, with null, so it can go on as if there were
            // no records.
            view.showStudyRecordList(null);
        });
    }

    public void getVideoPlayAuth(String resourceRelId, AliVideoInfo info) {
        // The item goes along with the auth so the view knows which item the auth belongs to.
        load(service.playAuth(resourceRelId), auth -> view.showVideoPlayAuth(auth, info), ElsDetailAliPresenter::toast);
    }

    public void refreshVideoPlayAuth(String resourceRelId) {
        // Unlike getVideoPlayAuth, no item is passed with the auth.
        load(service.playAuth(resourceRelId), view::refreshVideoPlayAuth, ElsDetailAliPresenter::toast);
    }

    public void updateCourseRecord(boolean isUpload, String recordId, String sourceId, String courseId, String chapterId,
                                   String resourceId, long recordTime, int timeToFinish, long positionSec,
                                   String providerCorpCode, String resourceType, long zero) {
        // With isUpload false the record is only saved locally; with true it is also sent as
        // progress.
        record(isUpload ? "progress" : null, false, recordId, sourceId, courseId, chapterId, resourceId, recordTime,
                timeToFinish, positionSec, providerCorpCode, resourceType);
    }

    public void updateCourseStudyFinished(boolean isUpload, String recordId, String sourceId, String courseId, String chapterId,
                                          String resourceId, long recordTime, int timeToFinish, long positionSec,
                                          String providerCorpCode, String resourceType, long zero) {
        // Stores the record with the finished flag set, and sends it as finished when isUpload is
        // true.
        record(isUpload ? "finished" : null, true, recordId, sourceId, courseId, chapterId, resourceId, recordTime,
                timeToFinish, positionSec, providerCorpCode, resourceType);
    }

    /** The last record, sent as the screen closes. */
    public void writeRecordWhileClose(String recordId, String sourceId, String courseId, String chapterId, String resourceId,
                                      long recordTime, int timeToFinish, long positionSec, String providerCorpCode,
                                      String resourceType, long zero) {
        // Always sent, as close, whatever the upload setting.
        record("close", false, recordId, sourceId, courseId, chapterId, resourceId, recordTime, timeToFinish, positionSec,
                providerCorpCode, resourceType);
    }

    public void uploadHeartBeat(String courseId) {
        // Unlike load, this shows no indicator and skips handleResult; the response and any error
        // are both ignored, so a failed heartbeat passes silently.
        service.heartbeat(courseId).compose(SchedulerUtils.INSTANCE.<BaseResponse<Boolean>>ioToMain())
                .subscribe(response -> { }, error -> { });
    }

    /** Saves the record locally, then sends it as [kind] when kind is not null. */
    private void record(String kind, boolean finished, String recordId, String sourceId, String courseId, String chapterId,
                        String resourceId, long recordTime, int timeToFinish, long positionSec, String providerCorpCode,
                        String resourceType) {
        // The local save comes first and happens even when nothing is sent. positionSec is
        // narrowed to int for the stored bean, while the full long is sent.
        AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao().saveCourseStudyRecord(new CourseStudyRecordBean(
                resourceId, recordId, sourceId, courseId, chapterId, recordTime, timeToFinish, (int) positionSec,
                providerCorpCode, resourceType, finished));
        if (kind == null) {
            return;
        }
        // Only these fields go to the server; sourceId, chapterId, providerCorpCode and
        // resourceType are stored locally but not sent.
        Map<String, Object> fields = new HashMap<>();
        fields.put("kind", kind);
        fields.put("courseId", courseId);
        fields.put("resourceId", resourceId);
        fields.put("recordTime", recordTime);
        fields.put("timeToFinish", timeToFinish);
        fields.put("currentPosition", positionSec);
        // Left out when null, rather than sent empty.
        if (recordId != null) {
            fields.put("recordId", recordId);
        }
        // The returned record id is ignored here; only errors reach the user, as a toast.
        service.record(fields).compose(SchedulerUtils.INSTANCE.<BaseResponse<String>>ioToMain())
                .subscribe(response -> { }, ElsDetailAliPresenter::toast);
    }
}
