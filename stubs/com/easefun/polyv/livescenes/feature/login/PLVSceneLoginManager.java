// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
// Blank credentials, channel or vid are refused through the listener with a message; otherwise the login
// succeeds with the channel's type (ALONE unless setChannelType gave the channel another).
package com.easefun.polyv.livescenes.feature.login;

import android.content.Context;
import android.text.TextUtils;

import com.plv.livescenes.config.PLVLiveChannelType;
import com.plv.livescenes.feature.login.IPLVSceneLoginManager;

import java.util.HashMap;
import java.util.Map;

public class PLVSceneLoginManager implements IPLVSceneLoginManager {
    private static final Map<String, PLVLiveChannelType> CHANNEL_TYPES = new HashMap<>();
    private static Context appContext;

    /** Sets up the watch part of the SDK; a login before it is refused. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The type the service gives a channel. */
    public static void setChannelType(String channelId, PLVLiveChannelType type) {
        CHANNEL_TYPES.put(channelId, type);
    }

    public void loginLive(String appId, String appSecret, String userId, String channelId,
                          OnLoginListener<PolyvLiveLoginResult> listener) {
        // Any non-blank account passes here, whereas the vendor SDK checks the app id, secret and
        // user with its service and reports that service's refusal through onLoginFailed.
        String refusal = refusal(appId, appSecret, userId, channelId, "live");
        if (refusal != null) {
            listener.onLoginFailed(refusal, new IllegalArgumentException(refusal));
        } else {
            listener.onLoginSuccess(new PolyvLiveLoginResult(typeOf(channelId)));
        }
    }

    public void loginPlayback(String appId, String appSecret, String userId, String channelId, String vid,
                              OnLoginListener<PolyvPlaybackLoginResult> listener) {
        String refusal = refusal(appId, appSecret, userId, channelId, vid);
        if (refusal != null) {
            listener.onLoginFailed(refusal, new IllegalArgumentException(refusal));
        } else {
            listener.onLoginSuccess(new PolyvPlaybackLoginResult(typeOf(channelId)));
        }
    }

    private static String refusal(String appId, String appSecret, String userId, String channelId, String vid) {
        if (appContext == null) {
            return "live SDK is not initialised";
        }
        if (blank(appId) || blank(appSecret) || blank(userId)) {
            return "login failed: missing account";
        }
        if (blank(channelId)) {
            return "login failed: missing channel";
        }
        if (blank(vid)) {
            return "login failed: missing video";
        }
        return null;
    }

    private static boolean blank(String value) {
        return value == null || TextUtils.getTrimmedLength(value) == 0;
    }

    private static PLVLiveChannelType typeOf(String channelId) {
        PLVLiveChannelType type = CHANNEL_TYPES.get(channelId);
        return type == null ? PLVLiveChannelType.ALONE : type;
    }
}
