package com.galmetra.android.defaults.exam.ui;

import android.os.Bundle;

import com.galmetra.android.defaults.R;
import com.galmetra.biz.web.ui.TbcWebActivity;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.utils.WeakDataExtKt;
import com.galmetra.lib.base.utils.WebUrlUtils;
import com.galmetra.lib.jsbridge.BridgeWebView;
import com.galmetra.lib.jsbridge.CallBackFunction;

/**
 * The exam page in the web container: its URL comes from the bundle's type and exam id, and the page gets the
 * paper that the exam screen put under "exam_or_exer_paper_info_data" from the bridge handler getExamPaperInfo.
 */
public class ExamJSBridgeWebActivity extends TbcWebActivity {

    @Override
    public String formatWebUrl() {
        Bundle exam = getDataBundle();
        return WebUrlUtils.INSTANCE.appendURLParam(WebUrlUtils.INSTANCE.getExamPageUrl(
                exam.getInt("exam_jsbridge_intent_data_type"), exam.getString("exam_jsbridge_intent_data_exam_id")));
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        super.initView();
        BridgeWebView webView = findViewById(R.id.bridgeWebView);
        webView.registerHandler("getExamPaperInfo", String.class, (data, function) -> {
            BaseResponse<Object> paper = WeakDataExtKt.getWeakData("exam_or_exer_paper_info_data");
            ((CallBackFunction<Object>) function).onCallBack(paper == null ? null : paper.getBizResult());
        });
    }
}
