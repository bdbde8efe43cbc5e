/*
 * Stores the account in static fields, so one set of values serves the whole process and the last
 * setupAccount call wins. Until the first call, both getters return null.
 */
package com.easefun.polyv.livecommon.module.config;

/**
 * Keeps the live account that the scenes read.
 */
public class PLVLiveChannelConfigFiller {
    private static String userId;
    private static String appId;
    private static String appSecret;

    public static void setupAccount(String userId, String appId, String appSecret) {
        PLVLiveChannelConfigFiller.userId = userId;
        PLVLiveChannelConfigFiller.appId = appId;
        PLVLiveChannelConfigFiller.appSecret = appSecret;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAppId() {
        return appId;
    }
}
