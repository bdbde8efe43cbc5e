/*
 * Builds a fresh AppClientInfo for this Android client, combining fixed app and platform tags with
 * the device id, OS details and version name read at call time.
 */
package com.galmetra.android.defaults.uc.util;

import com.blankj.utilcode.util.DeviceUtils;
import com.galmetra.android.defaults.uc.domain.AppClientInfo;
import com.galmetra.android.mc.util.AppInfoUtil;
import com.galmetra.lib.base.constant.CommonConstant;

public class AppClientInfoUtil {

    public static  AppClientInfo getAppClientInfo(){
        // A new instance is built on every call, so a caller's changes to one result never reach
        // another.
        AppClientInfo appClientInfo = new AppClientInfo();
        appClientInfo.setAppId("agjt");
        appClientInfo.setDeviceId(DeviceUtils.getUniqueDeviceId());
        appClientInfo.setOsVersion(CommonConstant.INSTANCE.getOS_VERSION());
        appClientInfo.setDeviceInfo(CommonConstant.INSTANCE.getDEVICE_INFO());
        appClientInfo.setOsFlag("and");
        appClientInfo.setTerminal("APP_ANDROID");
        appClientInfo.setClientVersion(AppInfoUtil.getVersionName());
        return appClientInfo;
    }
}
