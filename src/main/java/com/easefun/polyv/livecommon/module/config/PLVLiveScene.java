/*
 * Both checks compare against fixed constants. PPT and ALONE fit the cloud class scene, only ALONE
 * fits e-commerce, and any other type, null included, fits neither.
 */
package com.easefun.polyv.livecommon.module.config;

import com.plv.livescenes.config.PLVLiveChannelType;

/**
 * The two live scenes and the channel types each can show.
 */
public enum PLVLiveScene {
    CLOUDCLASS,
    ECOMMERCE;

    public static boolean isCloudClassSceneSupportType(PLVLiveChannelType channelType) {
        return channelType == PLVLiveChannelType.PPT || channelType == PLVLiveChannelType.ALONE;
    }

    public static boolean isLiveEcommerceSceneSupportType(PLVLiveChannelType channelType) {
        return channelType == PLVLiveChannelType.ALONE;
    }
}
