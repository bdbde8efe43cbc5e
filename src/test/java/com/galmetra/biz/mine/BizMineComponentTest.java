/*
 * Robolectric tests for the "biz_mine" CC component: each test calls an action by name and checks
 * the result it returns, the screen it starts or the change it leaves in the BackendTest fixture's
 * data. Plain actions answer on call(); actions that answer later go through callAndWait, which
 * polls until the async callback has stored a result. A plain AppCompatActivity serves as the
 * context, and the signed-in user starts with a placeholder name, so that a name taken from the
 * backend shows the user was fetched again.
 */
package com.galmetra.biz.mine;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.latestAlbumPicture;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.blankj.utilcode.util.PathUtils;
import com.galmetra.biz.mine.ui.MineCollectionsIndexActivity;
import com.galmetra.biz.mine.ui.MineReleaseAndReplyActivity;
import com.galmetra.biz.mine.ui.popup.MineSignInPopup;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.AppBaseInfoBean;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.galmetra.lib.base.net.ApiClient;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BizMineComponentTest extends BackendTest {
    private AppCompatActivity activity;

    @Before
    public void signIn() throws Exception {
        // Storage permissions are granted in advance, since the upload and album tests read and
        // write files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The name "旧名字" differs from the backend's, so a changed name after an action proves that
        // the user was fetched again.
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "旧名字", null, null, "corp1", null));
        // Intent actions need an Activity as their context; the last check of the first test shows
        // that the application context makes them fail.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private CC.Builder mine(String action) {
        // A fresh builder for every call; the same action name with a different context gives a
        // different result.
        return CC.obtainBuilder("biz_mine").setActionName(action).setContext(activity);
    }

    private static CCResult callAndWait(CC.Builder builder) throws InterruptedException {
        // The result travels from the callback to this method through the AtomicReference, and
        // waitFor polls until it is set.
        AtomicReference<CCResult> result = new AtomicReference<>();
        builder.build().callAsyncCallbackOnMainThread((cc, r) -> result.set(r));
        waitFor(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void intentActionsOpenTheirScreensFromAnActivity() {
        assertTrue(mine("action_mine_intent_mine_collections_activity").build().call().isSuccess());
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // its own call started.
        assertEquals(MineCollectionsIndexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(mine("action_mine_intent_mine_release_and_reply_activity").build().call().isSuccess());
        assertEquals(MineReleaseAndReplyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(mine("action_mine_intent_mine_collections_activity").setContext(RuntimeEnvironment.getApplication()).build().call().isSuccess());
    }

    @Test
    public void faceUploadSavesTheFaceAndRefetchesTheUser() throws Exception {
        File image = File.createTempFile("face", ".jpg");
        // Three bytes are enough, as the check covers only storing the file and the user's fields,
        // not the image content.
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        CCResult result = callAndWait(mine("mine_face_info_upload").addParam("faceSupplier", "aliyun").addParam("imgPath", image.getPath()));
        assertTrue(result.getErrorMessage(), result.isSuccess());
        JsonObject user = backend.data().getAsJsonObject("user");
        assertEquals("aliyun", user.get("faceSupplier").getAsString());
        // The backend stores the upload under the key that the user's faceImageKey now points to.
        assertTrue(backend.data().getAsJsonObject("files").has(user.get("faceImageKey").getAsString()));
        assertEquals("张三", GlobalData.getInstance().getUserInfo().getUserName());

        // An empty faceSupplier is treated as missing and gets an error message instead of an
        // upload.
        result = callAndWait(mine("mine_face_info_upload").addParam("faceSupplier", "").addParam("imgPath", image.getPath()));
        assertEquals("缺少参数 faceSupplier", result.getErrorMessage());
    }

    @Test
    public void coinCountIsTheUsersCoinAmount() throws Exception {
        CCResult result = callAndWait(mine("mine_user_tbc_coin_count"));
        // 20 is the coin amount held in the backend data for this user.
        assertEquals(Integer.valueOf(20), result.getDataItemWithNoKey(0));
        GlobalData.getInstance().getUserInfo().setUserId(null);
        assertEquals("用户ID为空", callAndWait(mine("mine_user_tbc_coin_count")).getErrorMessage());
    }

    @Test
    public void updateUserInfoAnswersAtOnceThenRefreshesTheUser() throws Exception {
        // The action answers success at once; the user refresh finishes later, so the test polls
        // for the new name.
        assertTrue(mine("mine_update_user_info").build().call().isSuccess());
        waitFor(() -> "张三".equals(GlobalData.getInstance().getUserInfo().getUserName()));
        assertEquals("13800000000", GlobalData.getInstance().getUserInfo().getMobile());

        // A failed refresh (the server has no user) keeps the user; on the trampoline the request is under way at the answer.
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that would otherwise reach RxJava's global handler; an empty list at the
        // end shows the failed refresh was handled.
        RxJavaPlugins.setErrorHandler(errors::add);
        // Trampoline runs io work on the calling thread, so the request is already under way when
        // the action answers.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        try {
            // Without the user record the backend cannot answer the refresh, which makes the fetch
            // fail.
            backend.data().remove("user");
            assertTrue(mine("mine_update_user_info").build().call().isSuccess());
            // Waits until OkHttp has no running calls, so the request has ended before the kept
            // name is checked.
            waitFor(() -> ApiClient.getOkHttpClient().dispatcher().runningCallsCount() == 0);
            assertEquals("张三", GlobalData.getInstance().getUserInfo().getUserName());
            assertEquals(List.of(), errors);
        } finally {
            // Reset in finally so the trampoline scheduler and the error handler do not leak into
            // later tests.
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void autoSignInShowsTheCardOnceADay() throws Exception {
        AppBaseInfoBean settings = new AppBaseInfoBean();
        settings.setReleasedFunctions(Arrays.asList("WECHAT_SHARE", "COMMUNITY"));
        GlobalData.getInstance().setAppBaseInfo(settings);
        // This screen becomes the context of the sign-in call and the host of its popup.
        activity = Robolectric.buildActivity(MineCollectionsIndexActivity.class).setup().get();
        CCResult result = callAndWait(mine("mine_auto_sign_in"));
        // The action hands back the popup without showing it; the test shows it itself.
        MineSignInPopup popup = result.getDataItemWithNoKey(null);
        popup.showPopupWindow();
        // Moves the main looper's clock on by one second so delayed show work has run before
        // isShowing is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(popup.isShowing());
        // The count and texts are filled from the backend's sign-in reply.
        assertEquals("7", text(popup, R.id.tvMineSignInPopupCount));
        assertEquals("读书破万卷，下笔如有神。", text(popup, R.id.tvMineSignInPopupAphorism));
        assertEquals(" —— 杜甫", text(popup, R.id.tvMineSignInPopupAphorismAuthor));
        assertFalse(text(popup, R.id.tvMineSignInPopupDate).isEmpty());

        popup.getContentView().findViewById(R.id.tvMineSignInPopupShareWeChat).performClick();
        // The share records an event on the backend with the code daily_check_in_to_wx.
        waitFor(() -> backend.data().getAsJsonArray("events").size() > 0);
        assertEquals("daily_check_in_to_wx", backend.data().getAsJsonArray("events").get(0).getAsJsonObject().get("eventCode").getAsString());
        popup.getContentView().findViewById(R.id.tvMineSignInPopupShareCommunity).performClick();
        idle();
        // The community share writes the card as sign_in_layout.png in the cache and closes the
        // popup.
        assertTrue(new File(PathUtils.getInternalAppCachePath(), "sign_in_layout.png").exists());
        assertFalse(popup.isShowing());

        popup.showPopupWindow();
        waitFor(popup::isShowing);
        popup.getContentView().findViewById(R.id.tvMineSignInPopupShareDownload).performClick();
        idle();
        View card = popup.getContentView().findViewById(R.id.cvMineSignInPopupContent);
        Bitmap saved = BitmapFactory.decodeFile(latestAlbumPicture().getPath());
        // The picture saved to the album has exactly the card's size, so it is a capture of that
        // view.
        assertEquals(card.getWidth() + "x" + card.getHeight(), saved.getWidth() + "x" + saved.getHeight());
        assertFalse(popup.isShowing());

        // A second sign-in on the same day is refused with "已签到".
        assertEquals("已签到", callAndWait(mine("mine_auto_sign_in")).getErrorMessage());
    }

    private static String text(MineSignInPopup popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void mineIndexFragmentListsOneRowPerModule() {
        // The second module has an empty name, so its row falls back to the biz_mine_my_course
        // string.
        String modules = "[{\"moduleType\":\"module_collect\",\"name\":\"收藏夹\"},{\"moduleType\":\"module_course\",\"name\":\"\"}]";
        Fragment fragment = mine("mine_new_instance_mine_index_fragment").addParam("moduleList", modules)
                .addParam("templateName", "我的").build().call().getDataItemWithNoKey(null);
        // commitNow attaches the fragment synchronously, so requireView works on the next lines.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        idle();
        RecyclerView list = fragment.requireView().findViewById(R.id.rvBizMineIndexFragment);
        assertEquals("我的", ((TextView) fragment.requireView().findViewById(R.id.tvBizMineIndexFragmentTitle)).getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("收藏夹", rowTitle(list, 0));
        assertEquals(activity.getString(R.string.biz_mine_my_course), rowTitle(list, 1));

        // Without parameters the fragment has no modules and its list stays empty.
        Fragment empty = mine("mine_new_instance_mine_index_fragment").build().call().getDataItemWithNoKey(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        assertEquals(0, ((RecyclerView) empty.requireView().findViewById(R.id.rvBizMineIndexFragment)).getAdapter().getItemCount());
    }

    private static String rowTitle(RecyclerView list, int position) {
        // Returns a holder only for a laid-out row; assertNotNull turns a missing row into a plain
        // failure.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return ((TextView) holder.itemView.findViewById(R.id.tvBizMineIndexFragmentRvItemView)).getText().toString();
    }

    @Test
    public void otherActionsAreUnsupported() {
        // An unknown action name gets CC's unsupported-action code.
        assertEquals(CCResult.errorUnsupportedActionName().getCode(), mine("no_such_action").build().call().getCode());
    }
}
