/*
 * Answers CC calls to the biz_svideo component. Its one action opens the no-key param in the web
 * container through intent2TbcWeb and replies success at once; other actions get an
 * unsupported-action error.
 */
package com.galmetra.android.defaults.app.component;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.blankj.utilcode.util.Utils;
import com.galmetra.lib.base.ExtensionsKt;

/**
 * Receiver of the short-video calls: svideo_intent_to_play opens the video URL (the no-key param) in the web container.
 */
public class BizSvideoComponent implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "biz_svideo";
    }

    @Override
    public boolean onCall(CC cc) {
        if ("svideo_intent_to_play".equals(cc.getActionName())) {
            // Falls back to the application context when the caller gave none.
            ExtensionsKt.intent2TbcWeb(cc.getContext() == null ? Utils.getApp() : cc.getContext(), null, cc.getParamItemWithNoKey());
            CC.sendCCResult(cc.getCallId(), CCResult.success());
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
        }
        // False in both branches, since the result is always sent before returning.
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
