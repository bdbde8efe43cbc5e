/*
 * Runs the exam screen's four server calls through one helper. The helper shows progress, moves
 * results from IO to the main thread and sorts each outcome three ways: a successful envelope goes
 * to the given handler, a failed envelope to showMsgDialog, and a transport error to a toast. Each
 * public method pairs one ExamService call with the ExamDetailView result it fills.
 */
package com.galmetra.android.defaults.exam.presenter;

import com.blankj.utilcode.util.ToastUtils;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.exam.api.ExamService;
import com.galmetra.android.defaults.exam.view.ExamDetailView;
import com.galmetra.lib.base.net.ApiClient;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.net.exception.ExceptionHandle;
import com.galmetra.lib.base.rx.scheduler.SchedulerUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The exam screen's server calls. A failed envelope (such as a wrong code) goes to showMsgDialog with its message.
 */
public class ExamDetailPresenter {
    private final ExamDetailView view;
    private final ExamService service = ApiClient.create(ExamService.class);

    public ExamDetailPresenter(ExamDetailView view) {
        this.view = view;
    }

    private <T> void call(Observable<BaseResponse<T>> call, Consumer<BaseResponse<T>> onSuccess) {
        // doFinally runs after success, error or disposal alike, so the progress shown here is
        // always hidden exactly once per call.
        view.showProgress();
        call.compose(SchedulerUtils.INSTANCE.<BaseResponse<T>>ioToMain())
                .doFinally(view::hideProgress)
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        onSuccess.accept(response);
                    } else {
                        view.showMsgDialog(response.getMsg());
                    }
                }, error -> ToastUtils.showShort(ExceptionHandle.INSTANCE.handleMessage(error)));
    }

    public void getViewExam(String examId) {
        call(service.viewExam(examId), response -> view.showExamDetail(response.getBizResult()));
    }

    public void myExamPaperView(String examId) {
        call(service.myExamPaperView(examId), view::myExamPaperViewResult);
    }

    /**
     * The parameters come code first, but the service takes the exam id first; the call below
     * swaps them.
     */
    public void enterMyExamPaper(String confirmCode, String examId) {
        call(service.enterMyExamPaper(examId, confirmCode), view::enterMyExamPaperResult);
    }

    public void sendConfirmCode(String examId) {
        // A successful envelope only produces the sent toast; its Boolean payload is not read.
        call(service.sendConfirmCode(examId), response -> ToastUtils.showShort(R.string.exam_code_sent));
    }
}
