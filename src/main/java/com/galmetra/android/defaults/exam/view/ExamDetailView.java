/*
 * Callbacks that the exam presenter fills. showExamDetail gets the unwrapped result, the two paper
 * calls get the whole envelope, and showMsgDialog gets a failed envelope's message. The progress
 * methods the presenter calls come from BaseMVPView.
 */
package com.galmetra.android.defaults.exam.view;

import com.galmetra.android.defaults.app.business.base.BaseMVPView;
import com.galmetra.android.defaults.exam.domain.ExamInfoNew;
import com.galmetra.lib.base.net.BaseResponse;

/** The exam screen's results. */
public interface ExamDetailView extends BaseMVPView {
    void showExamDetail(ExamInfoNew examInfoNew);

    void enterMyExamPaperResult(BaseResponse<Object> response);

    void myExamPaperViewResult(BaseResponse<Object> response);

    /** A message from the server, such as a refusal. */
    void showMsgDialog(String msg);
}
