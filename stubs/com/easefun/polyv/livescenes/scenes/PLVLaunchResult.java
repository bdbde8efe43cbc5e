// Stand-in for the live vendor scenes (the vendor's player and camera streaming cannot run here): see README.md, "Stand-ins".
package com.easefun.polyv.livescenes.scenes;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.easefun.polyv.livecommon.module.config.PLVLiveChannelConfigFiller;

import java.io.Serializable;

/** Result of a scene launch: refused (with a message) on a blank argument or without an account, else started. */
public class PLVLaunchResult {
    private final String errorMessage;

    private PLVLaunchResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return errorMessage == null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /** Starts the scene with the extras, given as key and value pairs. */
    public static PLVLaunchResult launch(Activity activity, Class<? extends Activity> scene, Object... extras) {
        if (TextUtils.isEmpty(PLVLiveChannelConfigFiller.getUserId()) || TextUtils.isEmpty(PLVLiveChannelConfigFiller.getAppId())) {
            return new PLVLaunchResult("the live account is not set up");
        }
        Intent intent = new Intent(activity, scene);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value == null || (value instanceof String && TextUtils.isEmpty((String) value))) {
                return new PLVLaunchResult(extras[i] + " is empty");
            }
            intent.putExtra((String) extras[i], (Serializable) value);
        }
        activity.startActivity(intent);
        return new PLVLaunchResult(null);
    }
}
