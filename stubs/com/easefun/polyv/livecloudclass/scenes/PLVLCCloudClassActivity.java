// Stand-in for the live vendor scenes (the vendor's player and camera streaming cannot run here): see README.md, "Stand-ins".
package com.easefun.polyv.livecloudclass.scenes;

import android.app.Activity;

import com.easefun.polyv.livecommon.module.model.bean.PolyvActivityInfo;
import com.easefun.polyv.livescenes.scenes.PLVLaunchResult;
import com.easefun.polyv.livescenes.scenes.PLVSceneActivity;
import com.plv.livescenes.config.PLVLiveChannelType;

/** The cloud-class scene, live or playback. */
public class PLVLCCloudClassActivity extends PLVSceneActivity {
    /**
     * In this stub the launch opens a plain screen that shows only the channel id, with no player,
     * where the vendor's scene plays the channel.
     */
    public static PLVLaunchResult launchLive(Activity activity, String channelId, PLVLiveChannelType channelType,
                                             String viewerId, String viewerName, PolyvActivityInfo info) {
        return PLVLaunchResult.launch(activity, PLVLCCloudClassActivity.class, "channelId", channelId, "channelType", channelType,
                "viewerId", viewerId, "viewerName", viewerName, "activityInfo", info);
    }

    public static PLVLaunchResult launchPlayback(Activity activity, String channelId, PLVLiveChannelType channelType, String vid,
                                                 String viewerId, String viewerName, PolyvActivityInfo info) {
        return PLVLaunchResult.launch(activity, PLVLCCloudClassActivity.class, "channelId", channelId, "channelType", channelType,
                "vid", vid, "viewerId", viewerId, "viewerName", viewerName, "activityInfo", info);
    }
}
