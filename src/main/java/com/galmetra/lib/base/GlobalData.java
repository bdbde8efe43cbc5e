/*
 * Holds one process-wide instance, created eagerly. Its fields are read and replaced through plain
 * getters and setters with no locking.
 */
package com.galmetra.lib.base;

import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.CloudSettingBean;
import com.galmetra.lib.base.bean.UserInfoBean;

/**
 * The signed-in session, in memory: the user, the cloud settings and the app settings. The sign-in module
 * outside this part fills it; the setting beans are never null.
 */
public class GlobalData {
    private static final GlobalData INSTANCE = new GlobalData();

    /**
     * Null until a user is set, so readers such as the community adapter use safe calls.
     */
    private UserInfoBean userInfo;
    private CloudSettingBean cloudSetting = new CloudSettingBean();
    private AppBaseInfoBean appBaseInfo = new AppBaseInfoBean();

    public static GlobalData getInstance() {
        return INSTANCE;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    public CloudSettingBean getCloudSetting() {
        return cloudSetting;
    }

    public void setCloudSetting(CloudSettingBean cloudSetting) {
        // Null is replaced with an empty bean, so callers can read settings without null checks.
        this.cloudSetting = cloudSetting == null ? new CloudSettingBean() : cloudSetting;
    }

    public AppBaseInfoBean getAppBaseInfo() {
        return appBaseInfo;
    }

    public void setAppBaseInfo(AppBaseInfoBean appBaseInfo) {
        this.appBaseInfo = appBaseInfo == null ? new AppBaseInfoBean() : appBaseInfo;
    }

    /** Name of the tip currency, from the app settings. */
    public String getCoinName() {
        // Relies on appBaseInfo never being null, which the initializer and setAppBaseInfo ensure.
        return appBaseInfo.getCoinName();
    }
}
