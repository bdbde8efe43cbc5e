/*
 * Robolectric tests of the app's web screen, using pages served by the test BackendServer. Each
 * test opens a page through intent2TbcWeb from a plain caller and builds TbcWebActivity from the
 * intent that call started. The tests then act as the page, posting bridge messages to the
 * JavascriptInterface that BridgeWebView registered, and read the app's answers from the last
 * JavaScript that the shadow WebView evaluated. They cover the title and back/close handling, the
 * title bar commands, the right-hand buttons that call into the page, and the other bridge
 * handlers. Some handlers answer from other threads, and those answers are awaited with waitFor.
 */
package com.galmetra.biz.web.ui;

import static com.galmetra.testing.TestSupport.idle;
import static com.galmetra.testing.TestSupport.latestToast;
import static com.galmetra.testing.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.UtilsTransActivity;
import com.galmetra.biz.web.R;
import com.galmetra.lib.base.ExtensionsKt;
import com.galmetra.lib.base.GlobalData;
import com.galmetra.lib.base.bean.EventFinishCourseAct;
import com.galmetra.lib.base.bean.UserInfoBean;
import com.galmetra.lib.jsbridge.BridgeWebView;
import com.galmetra.testing.BackendTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.net.URL;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * NATIVE graphics make BitmapFactory decode the real image bytes, which the 64-pixel width checks
 * in registrarsDoTheirJobs need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TbcWebActivityTest extends BackendTest {
    private Activity caller;
    /**
     * Both are set by open(), so every test calls it first; a second open replaces them with the
     * new screen.
     */
    private TbcWebActivity web;
    private BridgeWebView webView;

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted up front so that saving images is not held up by a
        // permission prompt; the camera is left ungranted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Signed-in user whose id, u1, the loaded URL must carry as its userId parameter.
        GlobalData.getInstance().setUserInfo(new UserInfoBean("u1", "张三", null, null, "corp", null));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the page through intent2TbcWeb, as the app does, and starts the screen it asked for. */
    private void open(String title, String url) {
        // intent2TbcWeb starts the screen for a result from caller. The shadow only records the
        // start, so the test builds the activity itself from the recorded intent.
        ExtensionsKt.intent2TbcWeb(caller, title, url);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(511, started.requestCode);
        web = Robolectric.buildActivity(TbcWebActivity.class, started.intent).setup().get();
        webView = web.findViewById(R.id.bridgeWebView);
    }

    private ShadowWebView shadowWeb() {
        return shadowOf(webView);
    }

    /** The page calls the app through the bridge's JavascriptInterface entry. */
    private void pageCalls(String handler, String dataJson, String callbackId) {
        // The object BridgeWebView added under INTERFACE_NAME; calling postMessage on it is what
        // the page's JavaScript would do.
        BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) shadowWeb().getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        // The message is put together by string concatenation, so dataJson must already be valid
        // JSON (a number, a quoted string or an object), and handler and callbackId must need no
        // escaping; idle then runs the handler's main-thread work.
        bridge.postMessage("{\"handlerName\":\"" + handler + "\",\"data\":" + dataJson + ",\"callbackId\":\"" + callbackId + "\"}");
        idle();
    }

    private String lastJs() {
        // The shadow keeps only the latest evaluated script, so each check must come before
        // another answer overwrites it.
        return shadowWeb().getLastEvaluatedJavascript();
    }

    private String page(String path) {
        // The loaded path is checked as /h5/a, so baseUrl ends with a slash and the paths passed
        // here start without one.
        return backend.baseUrl() + path;
    }

    @Test
    public void opensThePageWithTitleAndParametersAndGoesBackThenCloses() {
        open("标题", page("h5/a"));
        assertEquals("标题", ((TextView) web.findViewById(R.id.tvTbcWebTitle)).getText().toString());
        // The screen appends userId and clientType to the given URL; reading them as query
        // parameters keeps the check independent of their order.
        Uri loaded = Uri.parse(shadowWeb().getLastLoadedUrl());
        assertEquals("/h5/a", loaded.getPath());
        assertEquals("u1", loaded.getQueryParameter("userId"));
        assertEquals("ANDROID", loaded.getQueryParameter("clientType"));
        // A title passed to open wins over the page's own title; the page title is used only when
        // open got null, as the second half of the test shows.
        shadowWeb().getWebChromeClient().onReceivedTitle(webView, "页面自己的标题");
        assertEquals("标题", ((TextView) web.findViewById(R.id.tvTbcWebTitle)).getText().toString());

        // Two history entries make canGoBack true once: the first back click calls goBack, which
        // the shadow counts, and the screen stays; the second click finishes the screen.
        shadowWeb().pushEntryToHistory(page("h5/a"));
        shadowWeb().pushEntryToHistory(page("h5/b"));
        web.findViewById(R.id.ivTbcWebBack).performClick();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowWeb().getGoBackInvocations());
        web.findViewById(R.id.ivTbcWebBack).performClick();
        assertTrue(web.isFinishing());

        open(null, page("h5/c"));
        shadowWeb().getWebChromeClient().onReceivedTitle(webView, "页面自己的标题");
        assertEquals("页面自己的标题", ((TextView) web.findViewById(R.id.tvTbcWebTitle)).getText().toString());
        // Close finishes the screen whatever history the page has.
        web.findViewById(R.id.tvTbcWebClose).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void pageSetsTheTitleBarAndGetsTheStatusBarHeight() {
        open("标题", page("h5/a"));
        View toolbar = web.findViewById(R.id.toolbar);
        // setTitleStatusBar takes a mode number: 1 clears the toolbar background and hides the
        // title, 2 hides the toolbar, and 0 shows both again. Each call answers its callback id
        // with responseData, here checked for c1.
        pageCalls("setTitleStatusBar", "1", "c1");
        assertNull(toolbar.getBackground());
        assertEquals(View.GONE, web.findViewById(R.id.tvTbcWebTitle).getVisibility());
        assertTrue(lastJs().contains("\"responseId\":\"c1\",\"responseData\":"));
        pageCalls("setTitleStatusBar", "2", "c2");
        assertEquals(View.GONE, toolbar.getVisibility());
        pageCalls("setTitleStatusBar", "0", "c3");
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals(View.VISIBLE, web.findViewById(R.id.tvTbcWebTitle).getVisibility());

        pageCalls("setTitleText", "\"新标题\"", "c4");
        assertEquals("新标题", ((TextView) web.findViewById(R.id.tvTbcWebTitle)).getText().toString());
        // Right button type 4 is a text button showing the rank-rule string, with the image button
        // hidden; type 7 hides the text button.
        pageCalls("setTitleRightBtn", "4", "c5");
        assertEquals(web.getString(R.string.biz_web_rank_rule), ((TextView) web.findViewById(R.id.tvTbcWebRight)).getText().toString());
        assertEquals(View.GONE, web.findViewById(R.id.ivTbcWebRight).getVisibility());
        pageCalls("setTitleRightBtn", "7", "c6");
        assertEquals(View.GONE, web.findViewById(R.id.tvTbcWebRight).getVisibility());
    }

    @Test
    public void rightButtonsCallThePageBack() {
        open("标题", page("h5/a"));
        ImageView right = web.findViewById(R.id.ivTbcWebRight);
        // Type 1 makes the image button a share button. Its click asks the page for share data
        // under the app's own callback id native_1, and the test answers as the page would;
        // sharing then ends in the not-installed toast.
        pageCalls("setTitleRightBtn", "1", "c1");
        right.performClick();
        assertTrue(lastJs().contains("\"handlerName\":\"getShareData\"") && lastJs().contains("\"callbackId\":\"native_1\""));
        BridgeWebView.Bridge bridge = (BridgeWebView.Bridge) shadowWeb().getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        bridge.postMessage("{\"responseId\":\"native_1\",\"responseData\":{\"title\":\"分享\",\"url\":\"u\"}}");
        assertEquals("WEIXIN is not installed", latestToast());

        // Type 2 is a music toggle: a click sends toggleMusic with "false" to the page and swaps
        // the icon for ic_music_close.
        pageCalls("setTitleRightBtn", "2", "c2");
        right.performClick();
        assertTrue(lastJs().contains("\"handlerName\":\"toggleMusic\",\"data\":\"false\""));
        assertEquals(R.drawable.ic_music_close, shadowOf(right.getDrawable()).getCreatedFromResId());

        pageCalls("setTitleRightBtn", "4", "c3");
        web.findViewById(R.id.tvTbcWebRight).performClick();
        assertTrue(lastJs().contains("\"handlerName\":\"showRankRule\""));
    }

    /**
     * Sets finished when an EventFinishCourseAct reaches it on the default EventBus.
     */
    public static class FinishSubscriber {
        boolean finished;

        @Subscribe
        public void onFinish(EventFinishCourseAct event) {
            finished = true;
        }
    }

    @Test
    public void registrarsDoTheirJobs() throws Exception {
        open("标题", page("h5/a"));
        // jsOpenUrl opens another web screen for a result; the new URL travels in the
        // web_intent_data bundle under web_intent_data_url.
        pageCalls("jsOpenUrl", "{\"title\":\"第二页\",\"url\":\"" + page("h5/second") + "\"}", "c1");
        Intent second = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(page("h5/second"), second.getBundleExtra("web_intent_data").getString("web_intent_data_url"));

        // The subscriber is registered only around the finishCourse call, so the event must be
        // delivered before pageCalls returns. It is unregistered before the assert, so a failing
        // check leaves no subscriber on the shared bus.
        FinishSubscriber subscriber = new FinishSubscriber();
        EventBus.getDefault().register(subscriber);
        pageCalls("finishCourse", "{}", "c2");
        EventBus.getDefault().unregister(subscriber);
        assertTrue(subscriber.finished);

        // With WeChat absent, wechatPay answers c3 with a not-installed message instead of paying.
        pageCalls("wechatPay", "{\"prepayId\":\"p1\"}", "c3");
        assertTrue(lastJs().contains("\"responseId\":\"c3\",\"responseData\":\"未安装微信\""));

        // completedActivity goes through the backend, so its answer arrives later. The assert
        // message prints the script when the card flag is missing, and the backend's first
        // activity must then be marked completed.
        pageCalls("completedActivity", "{\"activityId\":\"act1\"}", "c4");
        waitFor(() -> lastJs().contains("c4"));
        assertTrue(lastJs(), lastJs().contains("\"cardIssued\":true"));
        assertTrue(backend.data().getAsJsonArray("activities").get(0).getAsJsonObject().get("completed").getAsBoolean());

        // jsOpenModule calls the named CC component and action, and it answers the page with
        // success once that call gives a result.
        pageCalls("jsOpenModule", "{\"component\":\"biz_svideo\",\"action\":\"svideo_intent_to_play\"}", "c5");
        waitFor(() -> lastJs().contains("c5"));
        assertTrue(lastJs().contains("\"success\":true"));

        // The same 64-pixel PNG is saved twice, first as a base64 data URL and then by its http
        // URL; both answers must be paths of files that decode to that width. An empty URL must
        // get a JSON null.
        String png = page("h5/img/1.png");
        String dataUrl = "data:image/png;base64," + Base64.getEncoder().encodeToString(new URL(png).openStream().readAllBytes());
        assertEquals(64, BitmapFactory.decodeFile(saveImage(dataUrl, "s1").getAsString()).getWidth());
        assertEquals(64, BitmapFactory.decodeFile(saveImage(png, "s2").getAsString()).getWidth());
        assertTrue(saveImage("", "s3").isJsonNull());

        // closeWebPage must finish the screen.
        pageCalls("closeWebPage", "{}", "c6");
        assertTrue(web.isFinishing());
    }

    /** The page asks to save the picture at [url]; the app's answer: the saved file's path, or null. */
    private JsonElement saveImage(String url, String callbackId) throws InterruptedException {
        pageCalls("saveImage", "{\"url\":\"" + url + "\"}", callbackId);
        waitFor(() -> lastJs().contains("\"responseId\":\"" + callbackId + "\""));
        String js = lastJs();
        return JsonParser.parseString(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getAsJsonObject().get("responseData");
    }

    @Test
    public void fileChooserRefusedCameraAnswersNothing() {
        open("标题", page("h5/a"));
        // The answer starts as a marker, so the assert can tell a callback with null (which gives
        // "null") from no callback at all.
        AtomicReference<String> answer = new AtomicReference<>("none yet");
        ValueCallback<Uri[]> callback = uris -> answer.set(String.valueOf(uris));
        // Showing the chooser asks for the camera through blankj's UtilsTransActivity, which the
        // application starts. The test builds that activity from the recorded intent and denies
        // the request, and the page's callback must then get null.
        shadowWeb().getWebChromeClient().onShowFileChooser(webView, callback, null);
        idle();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        UtilsTransActivity permissions = Robolectric.buildActivity(UtilsTransActivity.class, request).setup().get();
        permissions.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("null", answer.get());
    }
}
