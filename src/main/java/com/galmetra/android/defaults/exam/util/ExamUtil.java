/*
 * Maps an exam status string to its display label from string resources.
 */
package com.galmetra.android.defaults.exam.util;

import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.app.utils.ResourcesUtils;

public class ExamUtil {
    /** The label of a normalised exam status (see ExamInfoNew.getExamStatus). */
    public static String getStateName(String status) {
        int label;
        // Switching on a null String would throw, so null becomes an empty string, which then
        // falls to the default.
        switch (status == null ? "" : status) {
            case "notstart":
                label = R.string.exam_state_not_start;
                break;
            case "enterexam":
                label = R.string.exam_state_enter;
                break;
            case "ongoing":
                label = R.string.exam_state_ongoing;
                break;
            case "judging":
                label = R.string.exam_state_judging;
                break;
            case "pass":
                label = R.string.exam_state_pass;
                break;
            case "notpass":
            // Both spellings map to the same not-pass label.
            case "nopass":
                label = R.string.exam_state_not_pass;
                break;
            // Every unlisted status, including null and empty, reads as ended; for example
            // "closed" gives exam_state_ended.
            default:
                label = R.string.exam_state_ended;
                break;
        }
        return ResourcesUtils.getString(label);
    }
}
