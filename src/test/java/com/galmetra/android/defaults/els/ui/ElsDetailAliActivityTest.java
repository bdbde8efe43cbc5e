/*
 * Exercises ElsDetailAliActivity end to end against the BackendTest server, whose backend.data()
 * holds the course with its chapters and records. Media durations are registered on AliPlayer by
 * URL or vid, and local progress lives in AppRemoteDatabase. open builds the screen for a course
 * id, keeps its controller for closeScreens, and waits until the screen has finished, is playing
 * or shows its cover. Tests then tap chapter rows, move the main looper clock and read back the
 * live server JSON (serverRecord) and the local row (localRecord). Each test starts from a fresh
 * AppBaseInfoBean whose CourseSystemSetting it may change before opening.
 */
package com.galmetra.android.defaults.els.ui;

import static com.galmetra.testing.TestSupport.latestToast;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.aliyun.player.AliPlayer;
import com.blankj.utilcode.util.GsonUtils;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.alivc.widget.AliyunVodPlayerView;
import com.galmetra.android.defaults.app.mapper.ElsCourseInfo;
import com.galmetra.android.defaults.els.domain.AliChapterInfo;
import com.galmetra.android.defaults.els.domain.AliplayRecordInfo;
import com.galmetra.android.defaults.els.presenter.ElsDetailAliPresenter;
import com.galmetra.android.defaults.els.util.ElsPlayUtil;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.EventFinishCourseAct;
import com.galmetra.lib.base.constant.CommonConstant;
import com.galmetra.lib.base.dao.AppRemoteDatabase;
import com.galmetra.lib.base.dao.CourseStudyRecordBean;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class ElsDetailAliActivityTest extends BackendTest {
    /**
     * Every controller built during the test, including reopened ones, so that closeScreens can
     * destroy all of them and not just the last.
     */
    private final List<ActivityController<ElsDetailAliActivity>> opened = new java.util.ArrayList<>();
    private ElsDetailAliActivity activity;
    private AliyunVodPlayerView player;
    /**
     * The CourseSystemSetting of the AppBaseInfoBean placed in GlobalData; tests change it before
     * open so the screen reads the new heartbeat and anti-cheat values.
     */
    private AppBaseInfoBean.CourseSystemSetting setting;

    @Before
    public void setUp() {
        // r1 is a 120 s video, r2 a 60 s audio and r3 is keyed by vid3 at 90 s; tap and the
        // duration checks tell the items apart by these lengths.
        AliPlayer.setMediaDuration(backend.baseUrl() + "h5/media/r1.mp4", 120_000);
        AliPlayer.setMediaDuration(backend.baseUrl() + "h5/media/r2.mp3", 60_000);
        AliPlayer.setMediaDuration("vid3", 90_000);
        AppBaseInfoBean settings = new AppBaseInfoBean();
        setting = settings.getCourseSystemSetting();
        GlobalData.getInstance().setAppBaseInfo(settings);
    }

    /** Destroys this test's screens, so that none is left registered on the EventBus for a later test. */
    @After
    public void closeScreens() {
        // Debug mode is switched on by playingSavesProgressFinishesAndCompletes and is global, so
        // it is turned off again here for later tests.
        CommonConstant.setDebugMode(false);
        for (ActivityController<ElsDetailAliActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    private void open(String courseId) throws InterruptedException {
        // Only id, sourceCourseId and createCorpCode are set; src1 and corp1 match the values the
        // screen's records carry, as in recordsAreSavedLocallyAndSentOnlyWhenUploading.
        ElsCourseInfo course = GsonUtils.fromJson("{\"id\":\"" + courseId + "\",\"sourceCourseId\":\"src1\",\"createCorpCode\":\"corp1\"}", ElsCourseInfo.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ElsDetailAliActivity.class).putExtra("courseInfo", course);
        ActivityController<ElsDetailAliActivity> controller = Robolectric.buildActivity(ElsDetailAliActivity.class, intent).setup();
        opened.add(controller);
        activity = controller.get();
        player = activity.findViewById(R.id.els_detail_alivcplayer);
        // There are three ways a screen can settle: an empty or unknown course finishes, a media
        // item plays, or the cover is shown, which happens when a page item is opened.
        waitFor(() -> activity.isFinishing() || player.isPlaying() || activity.findViewById(R.id.els_detail_cover_rl).isShown());
    }

    /** Gives the server a record of [resourceId]. */
    private void addRecord(String resourceId, int confirmFinish, int position, long lastStudyTime) {
        // The record is appended to the first course's live records array, with recordId "rec"
        // plus the resource id; lastStudyTime is compared across records to pick the item to
        // continue.
        backend.data().getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("records").add(JsonParser.parseString(String.format(
                "{\"recordId\":\"rec%s\",\"resourceId\":\"%s\",\"confirmFinish\":%d,\"currentPosition\":%d,\"currentStudyTime\":0,\"lastStudyTime\":%d}",
                resourceId, resourceId, confirmFinish, position, lastStudyTime)));
    }

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.els_detail_alivc_list);
    }

    /** The row of the item [name] in the chapter list. */
    private View item(String name) {
        // Only rows currently attached as children are searched, so a row in a collapsed group or
        // scrolled away is not found and the method throws.
        ExpandableListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tvElsChapterItemName);
            // contentEquals compares against the CharSequence directly, so styled text still
            // matches the plain name.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + name);
    }

    private String status(String name) {
        return ((TextView) item(name).findViewById(R.id.tvElsChapterItemStatus)).getText().toString();
    }

    /** Taps the item [name] and waits until it plays [durationMs] (0 for a page). */
    private void tap(String name, long durationMs) throws InterruptedException {
        // One second of looper time first lets work queued by earlier steps run before the click.
        advance(1);
        item(name).performClick();
        // A page item counts as opened once an activity has been started for result; a media item
        // counts once it plays with the expected duration, which tells it apart from the item that
        // was already playing.
        waitFor(() -> durationMs == 0 ? shadowOf(activity).peekNextStartedActivityForResult() != null
                : player.isPlaying() && player.getDuration() == durationMs);
    }

    private JsonObject serverRecord(String resourceId) {
        // The JsonObject returned is the live one inside backend.data(), so later reads see the
        // server's updates and edits to it change the server's state; null means the server has no
        // record for that resource.
        for (com.google.gson.JsonElement record : backend.data().getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("records")) {
            if (resourceId.equals(record.getAsJsonObject().get("resourceId").getAsString())) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    private static CourseStudyRecordBean localRecord(String resourceId) {
        return AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao().queryCourseStudyRecordByResourceId(resourceId);
    }

    @Test
    public void opensTheCourseAndResumesTheRecordToContinue() throws Exception {
        // A local record for r1 at position 55 s; opening resumes from it, so the player starts at
        // 55 s.
        AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao().saveCourseStudyRecord(
                new CourseStudyRecordBean("r1", "rec1", "src1", "course1", "ch1", 0, 108, 55, "corp1", "video", false));
        open("course1");
        // Both chapters are listed and expanded, and the item to continue, 课程介绍, is marked with
        // blue_remind.
        assertEquals(2, list().getExpandableListAdapter().getGroupCount());
        assertTrue(list().isGroupExpanded(0) && list().isGroupExpanded(1));
        assertEquals(activity.getColor(R.color.blue_remind), ((TextView) item("课程介绍").findViewById(R.id.tvElsChapterItemName)).getCurrentTextColor());
        assertEquals(55, player.getCurrentPosition() / 1000);

        // Position 120 equals r1's full 120 s length, and the second open restarts that item from
        // 0.
        AppRemoteDatabase.Companion.getInstance().getCourseStudyRecordDao().saveCourseStudyRecord(
                new CourseStudyRecordBean("r1", "rec1", "src1", "course1", "ch1", 0, 108, 120, "corp1", "video", false));
        open("course1");
        assertEquals(0, player.getCurrentPosition() / 1000);

        // A course with nothing to play shows this toast and finishes; an unknown course also
        // finishes.
        open("empty");
        assertEquals("课程视频不存在", latestToast());
        assertTrue(activity.isFinishing());
        open("unknown");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingItemsPlaysMediaAndOpensPages() throws Exception {
        // Marking r1 finished on the live server record before open is what makes it the draggable
        // item that the comment below refers to.
        serverRecord("r1").addProperty("confirmFinish", 1);
        open("course1");
        tap("音频导读", 60_000);
        assertTrue(player.isPlaying());
        assertEquals(60_000, player.getDuration());
        // After the finished (draggable) item, an item with no record follows its chapter, which forbids dragging.
        SeekBar seekBar = player.findViewById(R.id.sbAlivcProgress);
        // A drag to 50 s is refused, so the position stays below 50 000 ms; for the audio item the
        // audio cover is shown over the player.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertTrue(player.getCurrentPosition() < 50_000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.ivAlivcAudioCover).getVisibility());

        // A page item shows the cover over the player and opens a web page for result with request
        // code 511, whose URL carries the course id.
        tap("课件", 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.els_detail_cover_rl).getVisibility());
        org.robolectric.shadows.ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(511, page.requestCode);
        assertTrue(page.intent.getBundleExtra("web_intent_data").getString("web_intent_data_url").contains("h5/els/document?courseId=course1"));
        tap("拓展阅读", 0);
        String url = shadowOf(activity).getNextStartedActivityForResult().intent.getBundleExtra("web_intent_data").getString("web_intent_data_url");
        // The content parameter is the reading page URL, percent-encoded; splitting baseUrl on ':'
        // gives the port followed by a slash as its third piece, and replace strips the slash.
        assertTrue(url, url.contains("h5/els/url?") && url.endsWith("&content=http%3A%2F%2F127.0.0.1%3A" + backend.baseUrl().split(":")[2].replace("/", "") + "%2Fh5%2Freading%3Fa%3D1"));
    }

    @Test
    public void recordsOfDocumentAndUrlItemsKeepTheMarksAndResumeTheLastStudied() throws Exception {
        // r5 is finished, and r4 is unfinished but studied later (larger lastStudyTime), so r4
        // (课件) is highlighted as the item to continue while r5 (拓展阅读) shows as finished.
        addRecord("r5", 1, 0, 1765800000000L);
        addRecord("r4", 0, 0, 1765900000000L);
        open("course1");
        assertNull(latestToast());
        assertEquals(activity.getColor(R.color.blue_remind), ((TextView) item("课件").findViewById(R.id.tvElsChapterItemName)).getCurrentTextColor());
        assertEquals(activity.getString(R.string.els_item_finished), status("拓展阅读"));

        // Reopening the finished URL item neither shows a toast nor clears its finished status.
        tap("拓展阅读", 0);
        assertNull(latestToast());
        assertEquals(activity.getString(R.string.els_item_finished), status("拓展阅读"));
    }

    @Test
    public void anExpiredPlayAuthIsRefreshedAndPlaysFromTheRecord() throws Exception {
        // r3's record is at 30 s and the named play auth is marked expired, so playing r3 needs a
        // refreshed auth; playback still starts at the record's 30 s.
        addRecord("r3", 0, 30, 1L);
        AliPlayer.expirePlayAuth("auth3-1");
        open("course1");
        tap("实操演示", 90_000);
        assertEquals(30, player.getCurrentPosition() / 1000);
    }

    @Test
    public void playingSavesProgressFinishesAndCompletes() throws Exception {
        CommonConstant.setDebugMode(true);
        open("course1");
        // r1 resumes at 40 s, so after 10 s the local record holds a position in (40, 50] while
        // the server still has 40; this shows that local saves run ahead of uploads.
        advance(10);
        int saved = localRecord("r1").getCurrentPosition();
        assertTrue(saved > 40 && saved <= 50);
        assertEquals(40, serverRecord("r1").get("currentPosition").getAsInt());
        advance(40);
        // After 40 s more (about 90 s) the upload has run, and the server holds the local value
        // plus the 40 s played since.
        waitFor(() -> serverRecord("r1").get("currentPosition").getAsInt() > 80);
        assertEquals(saved + 40, serverRecord("r1").get("currentPosition").getAsInt());
        assertEquals(activity.getString(R.string.els_item_unfinished), status("课程介绍"));
        // 90 s + 18 s reaches 108 s, at which point the server position is 108 and the item shows
        // as finished.
        advance(18);
        waitFor(() -> serverRecord("r1").get("currentPosition").getAsInt() == 108);
        assertEquals(activity.getString(R.string.els_item_finished), status("课程介绍"));

        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // In landscape, 12 s more reaches the 120 s end: the server gets confirmFinish 1 and the
        // landscape action view offers an enabled next button, which starts the 60 s audio and
        // hides the view.
        activity.onConfigurationChanged(landscape);
        advance(12);
        waitFor(() -> serverRecord("r1").get("confirmFinish").getAsInt() == 1);
        View land = player.findViewById(R.id.alivcLandActionView);
        assertEquals(View.VISIBLE, land.getVisibility());
        assertTrue(land.findViewById(R.id.tvLandActionNext).isEnabled());
        land.findViewById(R.id.tvLandActionNext).performClick();
        waitFor(() -> player.getDuration() == 60_000 && player.isPlaying());
        assertEquals(View.GONE, land.getVisibility());
    }

    @Test
    public void minimumStudyTimeCountsDownAndHeartbeatsReachTheServer() throws Exception {
        // Heartbeats are turned on with a 10 s interval before open, so the screen reads them when
        // r3 plays.
        setting.setHeartBeat(true);
        setting.setHeartBeatInterval(10);
        open("course1");
        tap("实操演示", 90_000);
        TextView label = player.findViewById(R.id.tvAlivcMinStudyTime);
        waitFor(() -> label.getText().length() > 0);
        // The minimum study time label counts down from a value in the twenties of seconds; within
        // 29 s it reaches the completion text, r3 is confirmed finished on the server, and at 10 s
        // intervals at least two heartbeats arrive.
        assertTrue(label.getText().toString(), label.getText().toString().startsWith("还需学习 00:2"));
        advance(29);
        waitFor(() -> serverRecord("r3") != null && serverRecord("r3").get("confirmFinish").getAsInt() == 1);
        assertEquals(activity.getString(R.string.alivc_min_study_time_complete), label.getText().toString());
        assertEquals(activity.getString(R.string.els_item_finished), status("实操演示"));
        waitFor(() -> backend.data().getAsJsonArray("courses").get(0).getAsJsonObject().get("heartbeats").getAsInt() >= 2);
        assertTrue(backend.data().getAsJsonArray("courses").get(0).getAsJsonObject().get("heartbeats").getAsInt() >= 2);
    }

    @Test
    public void handoutShowsTheItemsHandoutAndHidesIt() throws Exception {
        open("course1");
        View handout = activity.findViewById(R.id.els_detail_ali_handout_layout);
        // The handout button toggles the handout layout, and its web view loads the handout page
        // for noteId note1.
        player.findViewById(R.id.tvAlivcHandout).performClick();
        assertEquals(View.VISIBLE, handout.getVisibility());
        assertTrue(shadowOf((android.webkit.WebView) activity.findViewById(R.id.els_detail_ali_handout_content))
                .getLastLoadedUrl().endsWith("h5/els/handout?noteId=note1"));
        player.findViewById(R.id.tvAlivcHandout).performClick();
        assertEquals(View.GONE, handout.getVisibility());
    }

    @Test
    public void antiCheatPausesPlaybackUntilVerified() throws Exception {
        // With a 20 s anti-cheat interval, playback pauses when the dialog appears; the code to
        // enter is the last four characters of its message, and confirming it resumes playback.
        setting.setPreventCheatInterval(20);
        open("course1");
        advance(20);
        assertFalse(player.isPlaying());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(message.substring(message.length() - 4));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(player.isPlaying());
    }

    @Test
    public void closingWritesTheRecordAndAnEventClosesTheScreen() throws Exception {
        open("course1");
        advance(5);
        // Leaving after 5 s sets result code 510 and sends a record with lastKind "close" at 40 s
        // + 5 s = 45 s.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(510, shadowOf(activity).getResultCode());
        waitFor(() -> "close".equals(serverRecord("r1").get("lastKind") == null ? null : serverRecord("r1").get("lastKind").getAsString()));
        assertEquals(45, serverRecord("r1").get("currentPosition").getAsInt());

        open("course1");
        // A second screen is opened, and posting EventFinishCourseAct on the default bus finishes
        // it.
        EventBus.getDefault().post(new EventFinishCourseAct());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordsAreSavedLocallyAndSentOnlyWhenUploading() throws Exception {
        open("course1");
        // The presenter is read from the private field mPresenter so that updateCourseRecord can
        // be called directly.
        ElsDetailAliPresenter presenter = ReflectionHelpers.getField(activity, "mPresenter");
        // With the first argument false, the record is only saved locally, at 20 s; with true, it
        // is also uploaded, and both copies then hold 25 s.
        presenter.updateCourseRecord(false, null, "src1", "course1", "ch1", "r2", 5, 54, 20, "corp1", "audio", 0L);
        assertEquals(20, localRecord("r2").getCurrentPosition());
        assertNull(serverRecord("r2"));
        presenter.updateCourseRecord(true, null, "src1", "course1", "ch1", "r2", 5, 54, 25, "corp1", "audio", 0L);
        waitFor(() -> serverRecord("r2") != null);
        assertEquals(25, serverRecord("r2").get("currentPosition").getAsInt());
        assertEquals(25, localRecord("r2").getCurrentPosition());
    }

    @Test
    public void recordToContinueIsTheLastStudiedElseTheFirstUnfinished() {
        // r1 is finished, r3 is unfinished without a study time, and r2 was studied at time 5.
        List<AliplayRecordInfo> records = GsonUtils.fromJson("[{\"resourceId\":\"r1\",\"confirmFinish\":1},"
                + "{\"resourceId\":\"r3\",\"confirmFinish\":0},{\"resourceId\":\"r2\",\"lastStudyTime\":5}]",
                new TypeToken<List<AliplayRecordInfo>>() { }.getType());
        List<AliChapterInfo> chapters = GsonUtils.fromJson(backend.data().getAsJsonArray("courses").get(0).getAsJsonObject()
                .get("chapters").toString(), new TypeToken<List<AliChapterInfo>>() { }.getType());
        // With r2 present, the last studied item wins; without it, the first unfinished item (r3)
        // is chosen; if every record is finished, the result is null.
        assertEquals("r2", ElsPlayUtil.getRecordInfoByComfirmLearning(records).getResourceId());
        assertEquals("r3", ElsPlayUtil.getRecordInfoByComfirmLearning(records.subList(0, 2)).getResourceId());
        assertNull(ElsPlayUtil.getRecordInfoByComfirmLearning(records.subList(0, 1)));
        // r3 sits at group 1, child 0 of the chapters; a null record falls back to the first item,
        // [0, 0].
        assertEquals("[1, 0]", java.util.Arrays.toString(ElsPlayUtil.getCurrentPositionByVideoId(records.get(1), chapters)));
        assertEquals("[0, 0]", java.util.Arrays.toString(ElsPlayUtil.getCurrentPositionByVideoId(null, chapters)));
        // 3 665 000 ms is 3 665 s = 1 h 1 min 5 s.
        assertEquals("01:01:05", ElsPlayUtil.stringForTimeNew(3_665_000));
    }
}
