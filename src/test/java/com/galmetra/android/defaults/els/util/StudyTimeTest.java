/*
 * Checks the study helpers on their own, each driven by the Robolectric main looper, with
 * GlobalData holding a fresh AppBaseInfoBean whose settings the tests change first. TimeRecordUtil
 * and PreventCheatIntervalUtil report through callbacks that append labels to calls, so the order
 * of ticks, heartbeats, prompts and logouts can be asserted exactly. StudyLogUtils is checked by
 * reading the log the backend received, and the DAO by saving a record twice and reading it back.
 * Unlike the screen tests, advance here only moves the clock and does not idle afterwards.
 */
package com.galmetra.android.defaults.els.util;

import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.dao.AppRemoteDatabase;
import com.galmetra.lib.base.dao.CourseStudyRecordBean;
import com.galmetra.lib.base.dao.CourseStudyRecordDao;
import com.galmetra.lib.base.utils.PreventCheatIntervalUtil;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudyTimeTest extends BackendTest {
    /**
     * Callback log shared by the timer and anti-cheat listeners, compared with whole expected
     * lists.
     */
    private final List<String> calls = new ArrayList<>();
    private AppBaseInfoBean.CourseSystemSetting setting;

    @Before
    public void settings() {
        AppBaseInfoBean appBaseInfo = new AppBaseInfoBean();
        setting = appBaseInfo.getCourseSystemSetting();
        GlobalData.getInstance().setAppBaseInfo(appBaseInfo);
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void minimumStudyTimeTicksDownWhileRecordingAndHeartbeatsFollowTheInterval() {
        // Heartbeats come every 2 s of recorded time.
        setting.setHeartBeatInterval(2);
        TimeRecordUtil timer = new TimeRecordUtil(new TimeRecordUtil.OnTimeRecordListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick " + millisUntilFinished);
            }

            @Override
            public void onComplete() {
                calls.add("complete");
            }

            @Override
            public void onHeart() {
                calls.add("heart");
            }
        });
        // The first tick reads 2000 ms, so the countdown covers two seconds of recording before
        // onComplete.
        timer.updateRecordTime(true, true, 2, 5L);
        timer.startRecord();
        advance(1);
        timer.stopRecord();
        advance(10);
        // The 10 s after stopRecord add neither ticks nor recorded time: only the first second
        // counted.
        assertEquals(List.of("tick 2000"), calls);
        assertEquals(1, timer.getRecordTime());
        timer.startRecord();
        advance(3);
        // After the restart, recorded time runs 2 to 4 s: the tick at 1000 ms, a heartbeat and
        // completion at 2 s, and another heartbeat at 4 s.
        assertEquals(List.of("tick 2000", "tick 1000", "heart", "complete", "heart"), calls);
        advance(2);
        assertEquals(List.of("tick 2000", "tick 1000", "heart", "complete", "heart", "heart"), calls);
        // 1 s + 3 s + 2 s = 6 s recorded, with the third heartbeat at 6 s.
        assertEquals(6, timer.getRecordTime());
        timer.syncRecordWithUpdate();
        // syncRecordWithUpdate resets the recorded time to 0.
        assertEquals(0, timer.getRecordTime());
        timer.stopRecord();
    }

    @Test
    public void antiCheatAsksForTheCodeAfterTheIntervalAndLogsOutWithoutAnAnswer() {
        // A prompt comes after 60 s of counted time, and an unanswered prompt leads to logout
        // after 30 s.
        setting.setPreventCheatInterval(60);
        setting.setPreventCheatLimit(30);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreventCheatIntervalUtil util = PreventCheatIntervalUtil.getUtil();
        util.startPreventCheatCountdown(activity, () -> calls.add("popup"), () -> {
            calls.add("verified");
            return null;
        }, () -> {
            calls.add("logout");
            return null;
        });
        // 40 s counted, 100 s paused and not counted, then 19 s more makes 59 s, still one short
        // of the interval; the next second brings the prompt.
        advance(40);
        util.pause();
        advance(100);
        util.resume();
        advance(19);
        assertTrue(calls.isEmpty());
        advance(1);
        assertEquals(List.of("popup"), calls);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        EditText code = (EditText) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        // The expected code is the last four characters of the dialog message; a correct entry
        // calls the verified callback and closes the dialog.
        code.setText(message.substring(message.length() - 4));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("popup", "verified"), calls);
        assertFalse(dialog.isShowing());

        // After verification, the countdown starts again: 60 s later comes a second prompt, and
        // leaving it unanswered for the 30 s limit logs out.
        advance(60);
        assertEquals(List.of("popup", "verified", "popup"), calls);
        advance(30);
        assertEquals(List.of("popup", "verified", "popup", "logout"), calls);
        util.destroy();
    }

    @Test
    public void studyLogReachesTheServerWithTheCourseValues() throws Exception {
        // logBean is static and is set directly; saveStudyLog sends it with the action, and the
        // server stores it in studyLogs.
        StudyLogUtils.logBean = new StudyLogUtils.LogBean("course1");
        StudyLogUtils.logBean.setCourseItemId("r1");
        StudyLogUtils.logBean.setMinStudyTime(300L);
        StudyLogUtils.saveStudyLog("PLAY");
        waitFor(() -> backend.data().getAsJsonArray("studyLogs").size() == 1);
        JsonObject log = backend.data().getAsJsonArray("studyLogs").get(0).getAsJsonObject();
        assertEquals("PLAY", log.get("action").getAsString());
        assertEquals("r1", log.getAsJsonObject("course").get("courseItemId").getAsString());
        assertEquals(300, log.getAsJsonObject("course").get("minStudyTime").getAsInt());
    }

    @Test
    public void savedRecordIsReadBackByResource() {
        CourseStudyRecordDao dao = AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao();
        dao.saveCourseStudyRecord(new CourseStudyRecordBean("r1", "rec1", "s1", "course1", "ch1", 30, 90, 45, "corp1", "video", false));
        // A second save for the same resource replaces the first, so the read returns position 70
        // and finished; an unknown resource gives null.
        dao.saveCourseStudyRecord(new CourseStudyRecordBean("r1", "rec1", "s1", "course1", "ch1", 40, 90, 70, "corp1", "video", true));
        CourseStudyRecordBean record = dao.queryCourseStudyRecordByResourceId("r1");
        assertEquals(70, record.getCurrentPosition());
        assertTrue(record.getFinished());
        assertNull(dao.queryCourseStudyRecordByResourceId("unknown"));
    }
}
