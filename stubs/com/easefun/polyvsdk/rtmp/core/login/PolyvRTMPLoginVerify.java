// Stand-in for the live vendor SDK (a sign-in service that no registry serves): see README.md, "Stand-ins".
// Verifies a push-stream login: a blank channel or password is refused with a message, otherwise it passes.
package com.easefun.polyvsdk.rtmp.core.login;

import android.content.Context;
import android.text.TextUtils;

public class PolyvRTMPLoginVerify {
    private static Context appContext;

    /** Sets up the push part of the SDK; a verify before it is refused. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void verify(String channelId, String password, IPolyvRTMPLoginListener listener, Context context) {
        String refusal = appContext == null ? "push SDK is not initialised"
                : TextUtils.getTrimmedLength(channelId == null ? "" : channelId) == 0 ? "channel id is empty"
                : TextUtils.getTrimmedLength(password == null ? "" : password) == 0 ? "password is empty" : null;
        // Any non-blank password passes here, whereas the vendor SDK checks the channel and
        // password with its service.
        if (refusal == null) {
            listener.onLogin();
        } else {
            listener.onFail(refusal, new IllegalArgumentException(refusal));
        }
    }
}
