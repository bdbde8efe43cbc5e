/*
 * Checks that ExamInfoNew reads statuses back lower-cased with the underscore removed, e.g.
 * "NOT_START" becomes "notstart", with Robolectric running MainApplication as the application.
 */
package com.galmetra.android.defaults.exam.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galmetra.android.defaults.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamInfoNewTest {

    @Test
    public void examStatusIsNormalisedForTheExamScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        ExamInfoNew exam = new ExamInfoNew();
        exam.setExamStatus("NOT_START");
        assertEquals("notstart", exam.getExamStatus());
        exam.setExamStatus("ENTER_EXAM");
        assertEquals("enterexam", exam.getExamStatus());
    }
}
