// Stand-in for the face recognition vendor (a device camera and a vendor service): see README.md, "Stand-ins".
// It answers "not verified" unless a test's own call to setNextResult says otherwise.
package com.face.recognition;

import android.content.Context;

public class FaceRecognition {
    private static boolean nextResult;

    public interface Callback {
        void onResult(boolean verified, String message);
    }

    /** What the next verification answers; a test's own call. */
    public static void setNextResult(boolean verified) {
        nextResult = verified;
    }

    public static void verify(Context context, String scene, Callback callback) {
        boolean verified = nextResult;
        nextResult = false;
        callback.onResult(verified, verified ? null : "face not verified");
    }
}
