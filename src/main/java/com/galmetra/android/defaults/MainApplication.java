package com.galmetra.android.defaults;

import android.app.Application;

import com.billy.cc.core.component.CC;
import com.blankj.utilcode.util.Utils;
import com.easefun.polyv.live.BizLiveComponent;

/**
 * The program's start: sets up the libraries the jobs need and registers the CC components of this part.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        CC.registerComponent(new BizLiveComponent());
    }
}
