// Stand-in for the live vendor scenes (the vendor's player and camera streaming cannot run here): see README.md, "Stand-ins".
package com.easefun.polyv.liveecommerce.scenes;

import android.app.Activity;

import com.easefun.polyv.livecommon.module.model.bean.PolyvActivityInfo;
import com.easefun.polyv.livescenes.scenes.PLVLaunchResult;
import com.easefun.polyv.livescenes.scenes.PLVSceneActivity;

/** The e-commerce scene, live or playback. */
public class PLVECLiveEcommerceActivity extends PLVSceneActivity {
    public static PLVLaunchResult launchLive(Activity activity, String channelId, String viewerId, String viewerName,
                                             PolyvActivityInfo info) {
        return PLVLaunchResult.launch(activity, PLVECLiveEcommerceActivity.class, "channelId", channelId,
                "viewerId", viewerId, "viewerName", viewerName, "activityInfo", info);
    }

    public static PLVLaunchResult launchPlayback(Activity activity, String channelId, String vid, String viewerId,
                                                 String viewerName, PolyvActivityInfo info) {
        return PLVLaunchResult.launch(activity, PLVECLiveEcommerceActivity.class, "channelId", channelId, "vid", vid,
                "viewerId", viewerId, "viewerName", viewerName, "activityInfo", info);
    }
}
