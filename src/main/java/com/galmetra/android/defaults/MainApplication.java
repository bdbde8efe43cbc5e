/*
 * onCreate runs once per process, before any screen. It sets up the utility library first, then
 * the network base URL, then registers six CC components. getUserInfo is a static shortcut to
 * GlobalData.
 */
package com.galmetra.android.defaults;

import android.app.Application;

import com.billy.cc.core.component.CC;
import com.blankj.utilcode.util.Utils;
import com.easefun.polyv.live.BizLiveComponent;
import com.galmetra.android.defaults.app.component.BizCommunityProvideComponent;
import com.galmetra.android.defaults.app.component.BizExamComponent;
import com.galmetra.android.defaults.app.component.BizMineProvideComponent;
import com.galmetra.android.defaults.app.component.BizSvideoComponent;
import com.galmetra.biz.mine.BizMineComponent;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.galmetra.lib.base.net.ApiClient;

/**
 * The program's start: sets up the libraries the screens need and registers the CC components of this part.
 */
public class MainApplication extends Application {

    /** The signed-in user, or null. */
    public static UserInfoBean getUserInfo() {
        // Read from GlobalData on every call rather than cached here, so it follows sign-in and
        // sign-out.
        return GlobalData.getInstance().getUserInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first, because PolyvCloudClassApp and BizCommunityProvideComponent read the
        // application through Utils.getApp.
        Utils.init(this);
        // The server address setting, read once: the system property "app.server.url" overrides the resource.
        ApiClient.setBaseUrl(System.getProperty("app.server.url", getString(R.string.server_base_url)));
        // Registered by hand here, so CC can route calls to these component names as soon as the
        // process starts.
        CC.registerComponent(new BizLiveComponent());
        CC.registerComponent(new BizMineComponent());
        CC.registerComponent(new BizSvideoComponent());
        CC.registerComponent(new BizMineProvideComponent());
        CC.registerComponent(new BizCommunityProvideComponent());
        CC.registerComponent(new BizExamComponent());
    }
}
