/*
 * Each part's flag turns repeat calls into no-ops, so callers may init before every use. Both
 * setups read the application through Utils.getApp, which MainApplication.onCreate prepares with
 * Utils.init.
 */
package com.easefun.polyv.live

import com.blankj.utilcode.util.Utils
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginVerify
import com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager

/**
 * Sets up the live SDK's push (RTMP) and watch (cloud class) parts, each once, before their first use.
 */
object PolyvCloudClassApp {
    private var rtmpReady = false
    private var cloudReady = false

    fun initRTMP() {
        if (!rtmpReady) {
            PolyvRTMPLoginVerify.init(Utils.getApp())
            rtmpReady = true
        }
    }

    fun initCloud() {
        if (!cloudReady) {
            PLVSceneLoginManager.init(Utils.getApp())
            cloudReady = true
        }
    }
}
