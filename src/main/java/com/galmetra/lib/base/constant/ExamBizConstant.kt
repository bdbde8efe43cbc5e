/*
 * Exam page purposes; value is the number the page URL carries as its type.
 */
package com.galmetra.lib.base.constant

object ExamBizConstant {
    /** What the exam page is opened for. */
    enum class ExamJSBridgeType(val value: Int) {
        EXAM_START(1),
        EXAM_ANSWER(2)
    }
}
