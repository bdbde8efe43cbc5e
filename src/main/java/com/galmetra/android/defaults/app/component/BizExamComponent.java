/*
 * Answers CC calls to the biz_exam component. Its one action copies the caller's exam bundle, sets
 * the web title from the exam title, and starts ExamJSBridgeWebActivity with that bundle as the
 * web_intent_data extra. Any other action gets an unsupported-action error. Either way the result
 * is sent before onCall returns.
 */
package com.galmetra.android.defaults.app.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.blankj.utilcode.util.Utils;
import com.galmetra.android.defaults.exam.ui.ExamJSBridgeWebActivity;

/**
 * Receiver of the exam module's calls: exam_intent_to_exam_jsbridge_web_activity opens the exam page for the
 * bundle "exam_jsbridge_intent_bundle_data" in the web container.
 */
public class BizExamComponent implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "biz_exam";
    }

    @Override
    public boolean onCall(CC cc) {
        if (!"exam_intent_to_exam_jsbridge_web_activity".equals(cc.getActionName())) {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
            // False tells CC the result has already been sent, so it does not wait for one.
            return false;
        }
        // The copy leaves the caller's bundle unchanged when the title key is added below; the
        // param is expected to hold a Bundle.
        Bundle exam = new Bundle((Bundle) cc.getParamItem("exam_jsbridge_intent_bundle_data"));
        exam.putString("web_intent_data_title", exam.getString("exam_jsbridge_intent_data_exam_title"));
        Context context = cc.getContext() == null ? Utils.getApp() : cc.getContext();
        Intent intent = new Intent(context, ExamJSBridgeWebActivity.class).putExtra("web_intent_data", exam);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application fallback.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
