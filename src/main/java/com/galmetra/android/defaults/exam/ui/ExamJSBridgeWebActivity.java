/*
 * Opens the exam page in the web container and answers the page's getExamPaperInfo bridge request
 * with a map. The map is built fresh on every request from the stored paper and the bundle's
 * prefixed settings.
 */
package com.galmetra.android.defaults.exam.ui;

import android.os.Bundle;

import com.galmetra.android.defaults.R;
import com.galmetra.biz.web.ui.TbcWebActivity;
import com.galmetra.lib.base.net.BaseResponse;
import com.galmetra.lib.base.utils.WeakDataExtKt;
import com.galmetra.lib.base.utils.WebUrlUtils;
import com.galmetra.lib.jsbridge.BridgeWebView;
import com.galmetra.lib.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The exam page in the web container: its URL comes from the bundle's type and exam id, and the page gets the
 * paper that the exam screen put under "exam_or_exer_paper_info_data" from the bridge handler getExamPaperInfo,
 * beside the exam settings of the bundle.
 */
public class ExamJSBridgeWebActivity extends TbcWebActivity {
    /** Prefix of the exam settings in the bundle; the page gets each under the rest of its name. */
    private static final String SETTING = "exam_jsbridge_intent_data_exam_info_";

    @Override
    public String formatWebUrl() {
        Bundle exam = getDataBundle();
        // A missing type reads as 0 and a missing exam id as null, and both are passed to
        // getExamPageUrl unchanged.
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
            Map<String, Object> answer = new HashMap<>();
            // With nothing stored, the page gets an explicit null paper rather than a missing key.
            answer.put("paper", paper == null ? null : paper.getBizResult());
            Bundle exam = getDataBundle();
            for (String key : exam.keySet()) {
                String name = key.startsWith(SETTING) ? key.substring(SETTING.length()) : null;
                // cut_numbers is passed only when the open_cut_screen setting is true, and a
                // missing flag reads as false. For example, open_cut_screen false with cut_numbers
                // 3 yields only open_cut_screen=false. A setting named paper would replace the
                // paper entry, since this loop runs after it.
                if (name != null && (!name.equals("cut_numbers") || exam.getBoolean(SETTING + "open_cut_screen"))) {
                    answer.put(name, exam.get(key));
                }
            }
            ((CallBackFunction<Object>) function).onCallBack(answer);
        });
    }
}
