/*
 * FaceVerificationUtils passes a constant's name as the verification type string.
 */
package com.galmetra.lib.base.bean

/** Where a face verification is asked for. */
enum class FaceRecognitionType {
    FaceRecognitionAppExam
}
