/*
 * Forwards to FaceRecognition.verify, naming the place by the enum constant's name, e.g.
 * "FaceRecognitionAppExam", and relays its two results unchanged.
 */
package com.galmetra.lib.base.utils

import android.content.Context
import com.galmetra.lib.base.bean.FaceRecognitionType
import com.face.recognition.FaceRecognition

object FaceVerificationUtils {
    /** Asks the face recognition service to verify the user; [callback] gets whether it did, and its message. */
    @JvmStatic
    fun callFace(context: Context, type: FaceRecognitionType, callback: (Boolean, String?) -> Unit) {
        FaceRecognition.verify(context, type.name) { verified, message -> callback(verified, message) }
    }
}
