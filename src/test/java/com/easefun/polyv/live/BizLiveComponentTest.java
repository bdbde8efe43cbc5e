/*
 * Robolectric tests that drive the biz_live component through CC calls and check which screen it
 * starts, which toast it shows and what result it returns. Each test signs in a user and stores
 * Base64-encoded cloud account fields in GlobalData. call sends an action with alternating
 * key/value params, then idles the main looper so posted starts and toasts happen before
 * assertions. started pops the next intent recorded on the test activity, so each intent is
 * checked once and null means nothing was started.
 */
package com.easefun.polyv.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galmetra.testing.TestSupport.latestToast;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.easefun.polyv.live.popup.LiveFacePopUp;
import com.easefun.polyv.live.rtmp.PolyvRTMPActivity;
import com.easefun.polyv.livecloudclass.scenes.PLVLCCloudClassActivity;
import com.easefun.polyv.livecommon.module.config.PLVLiveScene;
import com.easefun.polyv.liveecommerce.scenes.PLVECLiveEcommerceActivity;
import com.easefun.polyv.livescenes.feature.login.PLVSceneLoginManager;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.CloudSettingBean;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.plv.livescenes.config.PLVLiveChannelType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BizLiveComponentTest {
    private Activity activity;

    @Before
    public void signIn() {
        // A started Activity gives the component a real activity context; the refusal case below
        // swaps in the application context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "张三", "zhangsan", null, "corp", null));
        CloudSettingBean cloud = new CloudSettingBean();
        // NO_WRAP keeps the encoded values free of line breaks.
        cloud.setThirdProductVO(new CloudSettingBean.ThirdProductVO(encode("app"), encode("secret"), encode("plvUser")));
        GlobalData.getInstance().setCloudSetting(cloud);
    }

    private static String encode(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    /**
     * params must come in key, value pairs; an odd count reads past the end of the array.
     */
    private CCResult call(String action, Object noKey, String... params) {
        CC.Builder builder = CC.obtainBuilder("biz_live").setActionName(action).setContext(activity).setParamWithNoKey(noKey);
        for (int i = 0; i < params.length; i += 2) {
            builder.addParam(params[i], params[i + 1]);
        }
        CCResult result = builder.build().call();
        // Without idling, intents and toasts posted to the main thread would not yet exist.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a second call moves on to the next
     * one.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void createLiveStreamingOpensThePushScreen() {
        assertTrue(call("create_polyv_live_streaming", null, "channelId", "c100", "Id", "a7").isSuccess());
        Intent intent = started();
        assertEquals(PolyvRTMPActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("c100", intent.getStringExtra("channelId"));
        assertEquals("a7", intent.getStringExtra("Id"));
        // These extras are not passed by the caller, so the component fills them in itself.
        assertEquals(1, intent.getIntExtra("orientation", 0));
        assertEquals(2, intent.getIntExtra("definition", 0));
        assertTrue(intent.getBooleanExtra("isBeautyOn", false) && intent.getBooleanExtra("isMirrorOn", false));

        // With the application context instead of an activity, the call fails and nothing is
        // started.
        CCResult refused = CC.obtainBuilder("biz_live").setActionName("create_polyv_live_streaming")
                .setContext(RuntimeEnvironment.getApplication()).build().call();
        assertFalse(refused.isSuccess());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void verifyLoginOpensThePushScreenOrToastsTheReason() throws InterruptedException {
        assertTrue(call("verify_polyv_login", null, "channelId", "c100", "password", "pw").isSuccess());
        assertEquals(PolyvRTMPActivity.class.getName(), started().getComponent().getClassName());

        AtomicReference<CCResult> answer = new AtomicReference<>();
        // A blank password fails verification; callAsync means the toast and result arrive later.
        CC.obtainBuilder("biz_live").setActionName("verify_polyv_login").setContext(activity)
                .addParam("channelId", "c100").addParam("password", " ").build()
                .callAsync((cc, result) -> answer.set(result));
        // Polls up to 100 times at 20 ms, about two seconds, for the toast to appear.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("verify failed:password is empty", latestToast());
        waitFor(() -> answer.get() != null);
        assertEquals("password is empty", answer.get().getErrorMessage());
        assertNull(started());
    }

    @Test
    public void loginOpensTheSceneThatStartWayAndVidSelect() {
        // startWay APP selects the e-commerce scene, and the viewer id and name are taken from the
        // signed-in user.
        assertTrue(call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\",\"startWay\":\"APP\"}").isSuccess());
        Intent intent = started();
        assertEquals(PLVECLiveEcommerceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("r1", intent.getStringExtra("channelId"));
        assertEquals("u1", intent.getStringExtra("viewerId"));
        assertEquals("张三", intent.getStringExtra("viewerName"));

        // startWay PC, like an absent startWay below, selects the cloud class scene.
        call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\",\"startWay\":\"PC\"}");
        assertEquals(PLVLCCloudClassActivity.class.getName(), started().getComponent().getClassName());

        call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\",\"vid\":\"v9\"}");
        intent = started();
        assertEquals(PLVLCCloudClassActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v9", intent.getStringExtra("vid"));

        // APP still wins when a vid is given, and the vid is passed to that scene too.
        call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\",\"vid\":\"v9\",\"startWay\":\"APP\"}");
        intent = started();
        assertEquals(PLVECLiveEcommerceActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("v9", intent.getStringExtra("vid"));
    }

    @Test
    public void loginRefusalsToastAndOpenNothing() {
        // Seminar channels are refused by the cloud class scene, and PPT channels by the
        // e-commerce scene with a vid.
        PLVSceneLoginManager.setChannelType("seminar", PLVLiveChannelType.SEMINAR);
        call("login_intent_polyv_login_activity", "{\"roomId\":\"seminar\"}");
        assertEquals(activity.getString(R.string.plv_scene_login_toast_cloudclass_no_support_type), latestToast());
        PLVSceneLoginManager.setChannelType("ppt", PLVLiveChannelType.PPT);
        call("login_intent_polyv_login_activity", "{\"roomId\":\"ppt\",\"vid\":\"v9\",\"startWay\":\"APP\"}");
        assertEquals(activity.getString(R.string.plv_scene_login_toast_liveecommerce_no_support_type), latestToast());

        // A null user id is refused with its own toast before any login.
        GlobalData.getInstance().getUserInfo().setUserId(null);
        call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\"}");
        assertEquals(activity.getString(R.string.live_detail_user_id_null_tips), latestToast());

        // Without a cloud setting the login fails for lack of an account.
        GlobalData.getInstance().setCloudSetting(null);
        call("login_intent_polyv_login_activity", "{\"roomId\":\"r1\",\"startWay\":\"APP\"}");
        assertEquals("login failed: missing account", latestToast());
        // Without a roomId the latest dialog is not left showing, and across all these refusals
        // nothing is started.
        call("login_intent_polyv_login_activity", "{\"startWay\":\"APP\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        call("login_intent_polyv_login_activity", "{\"vid\":\"v9\"}");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(started());
    }

    @Test
    public void popUpActionAnswersAShowableLiveFacePopUp() {
        CCResult result = call("action_course_get_pop_up", null);
        // The action answers a LiveFacePopUp as its no-key data; its close button dismisses it.
        LiveFacePopUp popUp = result.getDataItemWithNoKey(null);
        popUp.showPopupWindow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(popUp.isShowing());
        popUp.getContentView().findViewById(R.id.tvLiveFacePopUpClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(popUp.isShowing());
    }

    @Test
    public void unknownActionIsUnsupported() {
        // Only the result code is compared, not the message.
        assertEquals(CCResult.errorUnsupportedActionName().getCode(), call("no_such_action", null).getCode());
    }

    @Test
    public void eachSceneRefusesAChannelTypeTheOtherShows() {
        // PPT is shown only by cloud class, ALONE by e-commerce, and SEMINAR is refused by cloud
        // class.
        assertTrue(PLVLiveScene.isCloudClassSceneSupportType(PLVLiveChannelType.PPT));
        assertFalse(PLVLiveScene.isLiveEcommerceSceneSupportType(PLVLiveChannelType.PPT));
        assertTrue(PLVLiveScene.isLiveEcommerceSceneSupportType(PLVLiveChannelType.ALONE));
        assertFalse(PLVLiveScene.isCloudClassSceneSupportType(PLVLiveChannelType.SEMINAR));
    }
}
