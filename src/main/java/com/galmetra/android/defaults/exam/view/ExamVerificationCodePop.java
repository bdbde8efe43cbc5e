/*
 * A popup with a code field and two buttons whose handlers are attached only in setListener, so
 * the buttons do nothing before that call.
 */
package com.galmetra.android.defaults.exam.view;

import android.content.Context;
import android.widget.EditText;

import com.galmetra.android.defaults.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * Asks for the exam's SMS code: "get code" requests one, confirm checks the code entered.
 */
public class ExamVerificationCodePop extends BasePopupWindow {

    public interface ExamVerificationCodeListener {
        void getExamVerificationCode();

        void checkExamVerificationCode(String confirmCode);
    }

    public ExamVerificationCodePop(Context context) {
        super(context);
        setContentView(R.layout.exam_verification_code_pop);
    }

    public void setListener(ExamVerificationCodeListener listener) {
        getContentView().findViewById(R.id.tvExamVerifyGetCode).setOnClickListener(v -> listener.getExamVerificationCode());
        getContentView().findViewById(R.id.tvExamVerifyConfirm).setOnClickListener(v -> {
            EditText code = getContentView().findViewById(R.id.etExamVerifyCode);
            // The popup is dismissed before the listener runs. The entered text, possibly empty,
            // is passed on without any check, so a rejected code needs the popup shown again.
            dismiss();
            listener.checkExamVerificationCode(code.getText().toString());
        });
    }
}
