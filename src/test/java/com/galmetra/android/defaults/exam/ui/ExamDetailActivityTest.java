/*
 * Runs ExamDetailActivity against the BackendTest server, whose exams array holds the exam
 * fixtures, with a user signed in through GlobalData before each test. open builds the screen for
 * an exam id and waits until the name arrives from the server. tap runs queued work and a second
 * of clock before clicking, and examPage reads the next started activity, checks that it is
 * ExamJSBridgeWebActivity and returns its web_intent_data bundle. examPaperInfo opens that page
 * itself and plays the web side of the bridge, reading what the app answers to getExamPaperInfo.
 */
package com.galmetra.android.defaults.exam.ui;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.latestToast;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.face.recognition.FaceRecognition;
import com.galmetra.android.defaults.R;
import com.galmetra.android.defaults.exam.domain.IntentFromEvent;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.galmetra.lib.jsbridge.BridgeWebView;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import razerdp.basepopup.BasePopupWindow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class ExamDetailActivityTest extends BackendTest {
    private ExamDetailActivity activity;

    @Before
    public void signIn() {
        // The user has a mobile number; smsCodeFaceAndMobileAreCheckedBeforeThePaper clears it on
        // this same object to reach the bind-phone toast.
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "张三", null, "小张", "corp1", "13800000000"));
    }

    private void open(String examId) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class).putExtra("examId", examId);
        activity = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        // The exam name is empty until the server's detail response is applied, so a non-empty
        // name means the detail is loaded.
        waitFor(() -> text(R.id.tvExamDetailName).length() > 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void tap(int id) {
        // Queued work, then one second of looper time, runs first, so the click lands after
        // whatever the screen scheduled while loading.
        idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    /** The exam page that biz_exam opened, with its bundle. */
    private Bundle examPage() throws InterruptedException {
        // Starting the exam page may follow a server reply, so the test waits for the started
        // intent before taking it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExamJSBridgeWebActivity.class.getName(), page.getComponent().getClassName());
        return page.getBundleExtra("web_intent_data");
    }

    @Test
    public void eachStateShowsItsLabelColourScoreAndRules() throws Exception {
        // Each row gives an exam id, its expected progress label and the name of its colour
        // resource, which getIdentifier turns into an id at run time.
        String[][] states = {{"e1", "未开始", "exam_red_color"}, {"e2", "进行中", "exam_green_color"},
                {"e5", "已通过", "exam_green_color"}, {"e6", "未通过", "exam_red_color"}, {"e7", "批阅中", "exam_green_color"}};
        for (String[] state : states) {
            open(state[0]);
            assertEquals(state[1], text(R.id.tvExamDetailProgress));
            int colour = activity.getResources().getIdentifier(state[2], "color", activity.getPackageName());
            assertEquals(activity.getColor(colour), ((TextView) activity.findViewById(R.id.tvExamDetailProgress)).getCurrentTextColor());
        }
        open("e5");
        assertEquals("产品知识考试", text(R.id.tvExamDetailName));
        assertEquals("90.0分", text(R.id.tvExamDetailPoints));
        assertEquals("考试时长：60分钟，最短交卷时间10分钟", text(R.id.tvExamDetailDuration));
        assertEquals("及格线：60分（总分100分）", text(R.id.tvExamDetailPassLine));
        assertEquals("答题模式：允许返回修改已答题目", text(R.id.tvExamAnswerMode));
        assertTrue(text(R.id.tvExamDetailHandInTime).endsWith("（以此为准）"));
        assertEquals("查看答卷：可查看答卷及正确答案", text(R.id.tvExamDetailCheckAnswer));
        assertEquals(View.GONE, shown(R.id.llExamDetailNoticeHide));
        // The notice section stays hidden until the control row is tapped; tapping shows it and
        // changes the control text to 收起.
        activity.findViewById(R.id.rlExamDetailControl).performClick();
        assertEquals(View.VISIBLE, shown(R.id.llExamDetailNoticeHide));
        assertEquals("收起", text(R.id.tvExamDetailControl));
    }

    @Test
    public void bottomButtonsFollowTheState() throws Exception {
        // e2 offers only the start button; e5 hides it and shows the left and middle buttons; e6
        // offers a retake with the count (2/3); e7 shows 批阅中 with no left button.
        open("e2");
        assertEquals("开始考试", text(R.id.tvExamDetailRight));
        assertEquals(View.GONE, shown(R.id.tvExamDetailLeftBottom));
        open("e5");
        assertEquals(View.VISIBLE, shown(R.id.tvExamDetailLeftBottom));
        assertEquals(View.VISIBLE, shown(R.id.tvExamDetailMiddleBottom));
        assertEquals(View.GONE, shown(R.id.llExamDetailRight));
        open("e6");
        assertEquals("补考", text(R.id.tvExamDetailRight));
        assertEquals("(2/3)", text(R.id.tvExamDetailRightBottom));
        assertEquals(View.GONE, shown(R.id.tvExamDetailMiddleBottom));
        open("e7");
        assertEquals("批阅中", text(R.id.tvExamDetailRight));
        assertEquals(View.GONE, shown(R.id.tvExamDetailLeftBottom));
    }

    @Test
    public void startEntersThePaperAndOpensTheExamPage() throws Exception {
        open("e2");
        tap(R.id.llExamDetailRight);
        Bundle exam = examPage();
        assertEquals(1, exam.getInt("exam_jsbridge_intent_data_type"));
        assertEquals("e2", exam.getString("exam_jsbridge_intent_data_exam_id"));
        JsonObject answer = examPaperInfo(exam);
        // The paper is removed so that the remaining flags can be compared as one JSON object; the
        // paper itself has 3 questions.
        assertEquals(3, answer.remove("paper").getAsJsonObject().getAsJsonObject("examPaperItem").get("questions").getAsInt());
        assertEquals(JsonParser.parseString("{\"is_allow_back\":false,\"open_cut_screen\":true,\"cut_numbers\":2,"
                + "\"hidden_pass_condition\":false,\"time_length\":40,\"minimum_submission_time\":12,\"default_time_length\":50}"), answer);
        // A detail without the pass-condition, face and cut-screen flags reads them as off.
        JsonObject e2 = backend.data().getAsJsonArray("exams").get(1).getAsJsonObject();
        // Editing the live fixture at index 1 changes what the reopened e2 screen receives.
        e2.remove("hiddenPassCondition");
        e2.remove("faceDetectionExam");
        e2.remove("openCutScreen");
        open("e2");
        assertEquals("及格线：60分（总分100分）", text(R.id.tvExamDetailPassLine));
        tap(R.id.llExamDetailRight);
        exam = examPage();
        // A default of true proves the extras are present and false, not merely missing.
        assertFalse(exam.getBoolean("exam_jsbridge_intent_data_exam_info_hidden_pass_condition", true));
        assertFalse(exam.getBoolean("exam_jsbridge_intent_data_exam_info_open_cut_screen", true));
    }

    /** Opens the exam page from [exam], as biz_exam does, and answers the page's getExamPaperInfo call. */
    private static JsonObject examPaperInfo(Bundle exam) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ExamJSBridgeWebActivity page = Robolectric.buildActivity(ExamJSBridgeWebActivity.class,
                new Intent().putExtra("web_intent_data", exam)).setup().get();
        BridgeWebView webView = page.findViewById(R.id.bridgeWebView);
        // The page URL carries the same type and exam id as the bundle.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("h5/exam?type=" + exam.getInt("exam_jsbridge_intent_data_type")
                + "&examId=" + exam.getString("exam_jsbridge_intent_data_exam_id")));
        ((BridgeWebView.Bridge) shadowOf(webView).getJavascriptInterface(BridgeWebView.INTERFACE_NAME))
                .postMessage("{\"handlerName\":\"getExamPaperInfo\",\"callbackId\":\"c1\"}");
        // The bridge reply arrives as JavaScript evaluated on the web view; the JSON between the
        // first '(' and the last ')' is the reply, whose responseId echoes callbackId c1 and whose
        // responseData is the answer.
        idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        JsonObject message = JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject();
        assertEquals("c1", message.get("responseId").getAsString());
        return message.getAsJsonObject("responseData");
    }

    @Test
    public void smsCodeFaceAndMobileAreCheckedBeforeThePaper() throws Exception {
        open("e3");
        tap(R.id.llExamDetailRight);
        // The verification popup is read from the screen's private field so that its views can be
        // used.
        BasePopupWindow pop = ReflectionHelpers.getField(activity, "mExamVerificationCodePop");
        pop.getContentView().findViewById(R.id.tvExamVerifyGetCode).performClick();
        // The server marks e3 with the code it sent once the code is requested, so the test waits
        // for that before confirming.
        waitFor(() -> backend.data().getAsJsonArray("exams").get(2).getAsJsonObject().has("sentCode"));
        ((EditText) pop.getContentView().findViewById(R.id.etExamVerifyCode)).setText("000");
        pop.getContentView().findViewById(R.id.tvExamVerifyConfirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        assertEquals("验证码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_text_message)).getText().toString());
        String code = backend.data().getAsJsonArray("exams").get(2).getAsJsonObject().get("sentCode").getAsString();
        ((EditText) pop.getContentView().findViewById(R.id.etExamVerifyCode)).setText(code);
        pop.getContentView().findViewById(R.id.tvExamVerifyConfirm).performClick();
        assertEquals("e3", examPage().getString("exam_jsbridge_intent_data_exam_id"));

        open("e4");
        // For e4, a start without a passing face result opens nothing; after
        // FaceRecognition.setNextResult(true), the next start opens the page.
        tap(R.id.llExamDetailRight);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        FaceRecognition.setNextResult(true);
        tap(R.id.llExamDetailRight);
        assertEquals("e4", examPage().getString("exam_jsbridge_intent_data_exam_id"));

        // Without a mobile number, starting e3 stops at the bind-phone toast.
        GlobalData.getInstance().getUserInfo().setMobile(null);
        open("e3");
        tap(R.id.llExamDetailRight);
        assertEquals(activity.getString(R.string.exam_detail_bind_phone_number_tips), latestToast());
    }

    @Test
    public void notStartedExamCannotStart() throws Exception {
        open("e1");
        tap(R.id.llExamDetailRight);
        assertEquals(activity.getString(R.string.exam_detail_not_start), latestToast());
    }

    @Test
    public void makeUpStartsLikeAnExam() throws Exception {
        open("e6");
        tap(R.id.llExamDetailRight);
        assertEquals("e6", examPage().getString("exam_jsbridge_intent_data_exam_id"));
    }

    @Test
    public void reviewOpensTheAnswersUnlessNoAnswerIsWrong() throws Exception {
        open("e5");
        // The e5 review opens the page with type 2, which answers only view_answer; for e6, the
        // left button instead shows the 本场考试无错题 toast.
        tap(R.id.tvExamDetailLeftBottom);
        Bundle review = examPage();
        assertEquals(2, review.getInt("exam_jsbridge_intent_data_type"));
        JsonObject answer = examPaperInfo(review);
        assertEquals(3, answer.remove("paper").getAsJsonObject().getAsJsonObject("examPaperItem").get("questions").getAsInt());
        assertEquals(JsonParser.parseString("{\"view_answer\":\"allowAll\"}"), answer);
        open("e6");
        tap(R.id.tvExamDetailLeftBottom);
        waitFor(() -> "本场考试无错题".equals(latestToast()));
        assertEquals("本场考试无错题", latestToast());
    }

    @Test
    public void rankingOpensTheRankList() throws Exception {
        open("e5");
        tap(R.id.tvExamDetailMiddleBottom);
        // The ranking intent is used to build ExamRankActivity, whose list shows two rows, the
        // first giving rank, name and score.
        Intent rank = shadowOf(activity).getNextStartedActivity();
        ExamRankActivity ranking = Robolectric.buildActivity(ExamRankActivity.class, rank).setup().get();
        RecyclerView list = ranking.findViewById(R.id.rvCommunityList);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("第1名 小张 90.0分", ((TextView) list.getChildAt(0)).getText().toString());
    }

    /**
     * Set by onLeave while this test object is registered on the bus.
     */
    private IntentFromEvent left;

    @Subscribe
    public void onLeave(IntentFromEvent event) {
        left = event;
    }

    @Test
    public void backPostsTheEventAndCloses() throws Exception {
        open("e2");
        // The subscriber is registered only around the click, and by EventBus's default posting
        // thread mode the event is delivered during performClick, before unregister runs.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.return_btn).performClick();
        EventBus.getDefault().unregister(this);
        assertEquals("exam", left.getFrom());
        assertTrue(activity.isFinishing());
    }
}
