/*
 * Checks, in the app's base info, whether screenshots are forbidden for a given module and, if so,
 * marks the window secure.
 */
package com.galmetra.android.defaults.app.utils;

import android.view.Window;
import android.view.WindowManager;

import com.blankj.utilcode.util.GsonUtils;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AppCommonUtil {
    /** Forbids screenshots of the window when the company's snapshotForbidMap forbids them for the module. */
    public static void addWindowFlagSecure(Window window, String moduleCode) {
        AppBaseInfoBean.SnapshotForbidMapBean forbid = GlobalData.getInstance().getAppBaseInfo().getSnapshotForbidMap();
        if (forbid == null) {
            return;
        }
        // Serialising the bean to JSON and reading it back as a JsonObject turns its fields into
        // keys, so any module code that names a field works without a per-module branch. A code
        // with no such field gives null and leaves the window as it is.
        JsonElement forbidden = GsonUtils.fromJson(GsonUtils.toJson(forbid), JsonObject.class).get(moduleCode);
        if (forbidden != null && forbidden.getAsBoolean()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
