/*
 * Each call reads its single no-key parameter, opens a page through intent2TbcWeb and answers the
 * caller synchronously. Unknown action names get an unsupported-action error.
 * shouldActionRunOnMainThread returns true for every action, so the pages are always started on
 * the main thread.
 */
package com.galmetra.android.defaults.app.component;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.Utils;
import com.galmetra.lib.base.ExtensionsKt;
import com.galmetra.lib.base.utils.WebUrlUtils;
import com.google.gson.JsonObject;

/**
 * Receiver of the community module's calls to the app, each opening a page in the web container:
 * community_intent_share_content opens the shared content's link (its no-key JSON {title, url}),
 * community_intent_topic_provide opens the topic's page (its no-key topic id).
 */
public class BizCommunityProvideComponent implements IComponent, IMainThread {

    @Override
    public String getName() {
        return "biz_community_provide";
    }

    @Override
    public boolean onCall(CC cc) {
        // Falls back to the application when the caller gave no context.
        android.content.Context context = cc.getContext() == null ? Utils.getApp() : cc.getContext();
        String param = cc.getParamItemWithNoKey();
        if ("community_intent_share_content".equals(cc.getActionName())) {
            // url is required; title is optional and is passed as null when absent.
            JsonObject share = GsonUtils.fromJson(param, JsonObject.class);
            ExtensionsKt.intent2TbcWeb(context, share.has("title") ? share.get("title").getAsString() : null,
                    share.get("url").getAsString());
        } else if ("community_intent_topic_provide".equals(cc.getActionName())) {
            // The topic id goes to WebUrlUtils, which builds the page's address.
            ExtensionsKt.intent2TbcWeb(context, null, WebUrlUtils.INSTANCE.getTopicUrl(param));
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
            return false;
        }
        CC.sendCCResult(cc.getCallId(), CCResult.success());
        // Returns false because the result has already been sent and the call need not wait.
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String actionName, CC cc) {
        return true;
    }
}
