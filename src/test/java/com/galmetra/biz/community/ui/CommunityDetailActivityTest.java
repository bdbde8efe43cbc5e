/*
 * Robolectric tests for the community post detail screen, run against the BackendTest fixture
 * whose data the screen reads and changes through its server calls. Each test opens the screen
 * with a post copied from that data and taps views in the list's first row, the post itself. It
 * then checks the row's text and re-reads the backend data to confirm the server-side effect. The
 * test object registers with EventBus before each test and records the agree, delete and reward
 * events in order. After each test every screen it opened is torn down.
 */
package com.galmetra.biz.community.ui;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.latestAlbumPicture;
import static com.galmetra.testing.TestSupport.latestToast;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.galmetra.biz.community.R;
import com.galmetra.biz.community.mvp.model.bean.EventCommunityAgree;
import com.galmetra.biz.community.mvp.model.bean.EventCommunityDelete;
import com.galmetra.biz.community.mvp.model.bean.EventCommunityReward;
import com.galmetra.biz.web.ui.TbcWebActivity;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonObject;
import com.maning.imagebrowserlibrary.MNImageBrowser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import razerdp.basepopup.BasePopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityDetailActivityTest extends BackendTest {
    /**
     * Filled in arrival order by the three subscribers below; tests compare the whole list with
     * equals, so a missing, extra or reordered event fails them.
     */
    private final List<Object> events = new ArrayList<>();
    private CommunityDetailActivity activity;
    /**
     * Every controller built by open(), including several in one test, so unregister can tear down
     * each of them and not only the last one.
     */
    private final List<ActivityController<CommunityDetailActivity>> opened = new ArrayList<>();

    /**
     * Each subscriber only records its event; registering in signIn and unregistering in
     * unregister keep the collecting to one test.
     */
    @Subscribe
    public void onEvent(EventCommunityAgree event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(EventCommunityDelete event) {
        events.add(event);
    }

    @Subscribe
    public void onEvent(EventCommunityReward event) {
        events.add(event);
    }

    @Before
    public void signIn() {
        // Signed-in user u1; its display name is the one expected to join the like list and the
        // comment lines after this user acts.
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "张三", null, "小张", "corp1", null));
        AppBaseInfoBean settings = new AppBaseInfoBean();
        // The coin name is the unit the reward texts end in, as in "0人打赏，共0赞币".
        settings.setCoinName("赞币");
        settings.setReleasedFunctions(Arrays.asList("TBC_COIN"));
        GlobalData.getInstance().setAppBaseInfo(settings);
        // Registered after the globals are set, so that nothing this test object receives comes
        // before the signed-in state exists.
        EventBus.getDefault().register(this);
    }

    /** Destroys this test's screens, so that none keeps a layout listener (ImmersionBar's keyboard fit) for a later test. */
    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<CommunityDetailActivity> screen : opened) {
            screen.pause().stop().destroy();
        }
    }

    /** Opens the screen by its intent with the post as the server holds it. */
    private View open(String messageId) throws Exception {
        // The post comes from the backend's current data, so any change an earlier step made is
        // carried into the screen.
        JsonObject post = findPost(messageId);
        // The screen receives the post as a JSON string under the extra "workmateCircleItem".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommunityDetailActivity.class)
                .putExtra("workmateCircleItem", post.toString());
        // setup() takes the screen through create, start and resume and makes it visible, so its
        // list is laid out when the row is read.
        ActivityController<CommunityDetailActivity> controller = Robolectric.buildActivity(CommunityDetailActivity.class, intent).setup();
        opened.add(controller);
        // The field follows the most recently opened screen, so the helpers below always read the
        // last one when a test opens several.
        activity = controller.get();
        idle();
        return row();
    }

    /**
     * A linear scan over the backend's "posts" array; it returns null when no post has the id,
     * which deleteOwnPost uses to prove that the server removed the post.
     */
    private static JsonObject findPost(String messageId) {
        for (com.google.gson.JsonElement post : backend.data().getAsJsonArray("posts")) {
            if (messageId.equals(post.getAsJsonObject().get("messageId").getAsString())) {
                return post.getAsJsonObject();
            }
        }
        return null;
    }

    private View row() {
        // The detail list shows the post as its first laid-out child; every helper below reads
        // within this row.
        return ((RecyclerView) activity.findViewById(R.id.rvCommunityDetail)).getChildAt(0);
    }

    private String text(int id) {
        return ((TextView) row().findViewById(id)).getText().toString();
    }

    /**
     * Idling runs the work the click posts to the main thread; replies from the server still need
     * waitFor.
     */
    private void tap(int id) {
        row().findViewById(id).performClick();
        idle();
    }

    /**
     * Each child of the comment container is a TextView whose text is "name：content", as in
     * "小李：厉害".
     */
    private List<String> comments() {
        ViewGroup list = row().findViewById(R.id.llCommunityListItemComments);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return lines;
    }

    private static void confirmDialog() {
        // Assumes the latest dialog is a MaterialDialog and presses its positive button; the cast
        // fails for any other dialog.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsThePost() throws Exception {
        open("m1");
        assertEquals("小张", text(R.id.tvCommunityListItemUserName));
        assertEquals("今天学完了 Java 入门", text(R.id.tvCommunityListItemContent));
        assertEquals(2, ((RecyclerView) row().findViewById(R.id.rvCommunityListItemImages)).getAdapter().getItemCount());
        assertEquals("小李", text(R.id.tvCommunityListItemLikes));
        assertEquals("0人打赏，共0赞币", text(R.id.tvCommunityListItemRewardDesc));
        assertEquals(View.VISIBLE, row().findViewById(R.id.tvCommunityListItemDelete).getVisibility());
    }

    @Test
    public void likeThenCancel() throws Exception {
        open("m1");
        tap(R.id.ivCommunityListItemLike);
        // The like goes to the server, so the test polls until the row shows the current user's
        // name instead of asserting straight after the tap.
        waitFor(() -> text(R.id.tvCommunityListItemLikes).contains("小张"));
        assertEquals("小李、小张", text(R.id.tvCommunityListItemLikes));
        // Reads the backend data itself, so the check covers the server state, not only the
        // screen.
        assertTrue(findPost("m1").get("myAgree").getAsBoolean());
        tap(R.id.ivCommunityListItemLike);
        waitFor(() -> !text(R.id.tvCommunityListItemLikes).contains("小张"));
        assertFalse(findPost("m1").get("myAgree").getAsBoolean());
        // One event per server-confirmed change, in order: AGREE for the first tap, CANCEL_AGREE
        // for the second.
        assertEquals(Arrays.asList(new EventCommunityAgree("m1", "AGREE"), new EventCommunityAgree("m1", "CANCEL_AGREE")), events);
    }

    @Test
    public void commentReplyDraftsAndDeleteOwnComment() throws Exception {
        open("m1");
        View input = activity.findViewById(R.id.etCommentDetailLayout);
        EditText field = input.findViewById(R.id.etCommunityComment);
        tap(R.id.ivCommunityListItemComment);
        assertEquals(View.VISIBLE, input.getVisibility());
        assertEquals(activity.getString(R.string.biz_community_comment_edit_hint_normal), field.getHint().toString());
        field.setText("写得好");
        input.findViewById(R.id.tvCommunityCommentSend).performClick();
        // The post starts with one comment, so a count of two means the new comment came back from
        // the server.
        waitFor(() -> comments().size() == 2);
        assertEquals(Arrays.asList("小李：厉害", "小张：写得好"), comments());
        assertEquals(View.GONE, input.getVisibility());

        ((ViewGroup) row().findViewById(R.id.llCommunityListItemComments)).getChildAt(0).performClick();
        assertEquals("回复小李：", field.getHint().toString());
        field.setText("草稿");
        // Tapping the comment icon goes back to a plain comment and empties the field; tapping the
        // same comment again brings back "草稿", so the reply draft is kept for its target.
        tap(R.id.ivCommunityListItemComment);
        assertEquals("", field.getText().toString());
        ((ViewGroup) row().findViewById(R.id.llCommunityListItemComments)).getChildAt(0).performClick();
        assertEquals("草稿", field.getText().toString());

        ((ViewGroup) row().findViewById(R.id.llCommunityListItemComments)).getChildAt(1).performClick();
        waitFor(() -> popupShows("commentPopup"));
        inPopup("commentPopup", R.id.tvCommunityCommentPopupDelete).performClick();
        waitFor(() -> comments().size() == 1);
        assertEquals(1, findPost("m1").getAsJsonArray("imColleagueCommentList").size());
    }

    /** Whether the screen's popup held in [field] shows. */
    private boolean popupShows(String field) {
        // Reads a private field of the screen by name through reflection; renaming that field
        // makes these helpers fail. The field stays null until the popup is first created.
        BasePopupWindow popup = ReflectionHelpers.getField(activity, field);
        return popup != null && popup.isShowing();
    }

    /** A view of the screen's popup held in [field]. */
    private <T extends View> T inPopup(String field, int id) {
        // Only call this once popupShows has seen the popup, as a null field makes this throw.
        BasePopupWindow popup = ReflectionHelpers.getField(activity, field);
        return popup.getContentView().findViewById(id);
    }

    @Test
    public void rewardChecksTheAmountThenConfirms() throws Exception {
        open("m1");
        tap(R.id.ivCommunityListItemReward);
        waitFor(() -> popupShows("rewardPopup"));
        // The balance of 20 comes from the backend's user statistics.
        assertEquals("可用20赞币", ((TextView) inPopup("rewardPopup", R.id.tvCommunityRewardBalance)).getText().toString());
        EditText amount = inPopup("rewardPopup", R.id.etCommunityRewardAmount);
        View confirm = inPopup("rewardPopup", R.id.tvCommunityRewardConfirm);
        // An empty amount is rejected with the valid-input tip before anything is sent.
        confirm.performClick();
        assertEquals(activity.getString(R.string.biz_community_reward_valid_input_tips), latestToast());
        // 50 is more than the balance of 20, so the screen refuses it with the not-enough-coins
        // toast.
        amount.setText("50");
        confirm.performClick();
        assertEquals("您的赞币不足", latestToast());
        amount.setText("5");
        confirm.performClick();
        // Idling lets the confirmation dialog appear before confirmDialog presses its positive
        // button.
        idle();
        confirmDialog();
        waitFor(() -> !events.isEmpty());
        // The event's numbers match the row text below: one reward totalling 5 coins.
        assertEquals(Arrays.asList(new EventCommunityReward("m1", 1, 5)), events);
        assertEquals("1人打赏，共5赞币", text(R.id.tvCommunityListItemRewardDesc));
        // The server took the reward from the balance: 20 - 5 = 15.
        assertEquals(15, backend.data().getAsJsonArray("userStatistics").get(0).getAsJsonObject().get("coinAmount").getAsInt());
        waitFor(() -> popupShows("rewardQuickPopup"));
        assertTrue(popupShows("rewardQuickPopup"));
    }

    @Test
    public void deleteOwnPost() throws Exception {
        open("m1");
        tap(R.id.tvCommunityListItemDelete);
        confirmDialog();
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList(new EventCommunityDelete("m1")), events);
        assertTrue(activity.isFinishing());
        // findPost returning null proves the server deleted the post, not only that the screen
        // closed.
        assertEquals(null, findPost("m1"));
    }

    private String nextStarted() {
        // Falls back to the application's started activities when the screen started none through
        // its own context.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // Returns the class name, followed by the web URL when the intent carries the
        // "web_intent_data" bundle, as in "…TbcWebActivity …h5/course/c2".
        return next.getComponent().getClassName() + (next.getBundleExtra("web_intent_data") == null ? ""
                : " " + next.getBundleExtra("web_intent_data").getString("web_intent_data_url"));
    }

    private void tapMedia(int index) {
        RecyclerView media = row().findViewById(R.id.rvCommunityListItemImages);
        // Clicks the laid-out child at index in the row's media list; the index counts laid-out
        // children only.
        media.getChildAt(index).performClick();
        idle();
    }

    @Test
    public void mediaSharedContentTopicAndRewardsOpenTheirScreens() throws Exception {
        open("m1");
        tapMedia(1);
        assertEquals(MNImageBrowser.BrowserActivity.class.getName(), nextStarted());
        MNImageBrowser.BrowserActivity browser = Robolectric.buildActivity(MNImageBrowser.BrowserActivity.class).setup().get();
        ViewGroup pager = (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // A long press on the first pager page brings up the save dialog; its toast names the
        // second image because the tap opened index 1.
        pager.getChildAt(0).performLongClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        assertEquals("第2张图片保存成功", latestToast());
        assertTrue(latestAlbumPicture().length() > 0);
        tap(R.id.tvCommunityListItemTopic);
        // startsWith leaves room for anything the URL carries after the topic id.
        assertTrue(nextStarted().startsWith(TbcWebActivity.class.getName() + " " + backend.baseUrl() + "h5/topic?topicId=t1"));

        // Opening another post adds a new controller and repoints activity, so nextStarted and tap
        // now act on the new screen.
        open("m2");
        tap(R.id.llCommunityListItemContentShare);
        assertEquals(TbcWebActivity.class.getName() + " " + backend.baseUrl() + "h5/course/c2", nextStarted());
        tap(R.id.tvCommunityListItemRewardDesc);
        Intent rewards = shadowOf(activity).getNextStartedActivity();
        // The started intent is reused as is, so the reward list screen gets the same extras the
        // detail screen sent.
        RewardDetailActivity detail = Robolectric.buildActivity(RewardDetailActivity.class, rewards).setup().get();
        RecyclerView list = detail.findViewById(R.id.rvCommunityList);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("小王 打赏了 5赞币", ((TextView) list.getChildAt(0)).getText().toString());

        open("m3");
        tapMedia(0);
        assertEquals(TbcWebActivity.class.getName() + " " + backend.baseUrl() + "h5/video/v1.mp4", nextStarted());

        open("m4");
        tapMedia(1);
        Intent voice = shadowOf(activity).getNextStartedActivity();
        // The intent carries the tapped position, 1, so the preview can mark that item.
        assertEquals(1, voice.getIntExtra("bundle_position", -1));
        for (int i = 1; i <= 2; i++) {
            // ShadowMediaPlayer needs media info for every URL it is asked to play; both audio
            // files get a 60-second duration so the preview can prepare them.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend.baseUrl() + "h5/audio/" + i + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(60_000, 0));
        }
        VoicePreviewActivity preview = Robolectric.buildActivity(VoicePreviewActivity.class, voice).setup().get();
        RecyclerView audios = preview.findViewById(R.id.rvCommunityList);
        idle();
        assertEquals("第二课", ((TextView) audios.getChildAt(1)).getText().toString());
        // The item at the tapped position is the one shown in the blue_remind colour.
        assertEquals(preview.getColor(R.color.blue_remind), ((TextView) audios.getChildAt(1)).getCurrentTextColor());
    }
}
