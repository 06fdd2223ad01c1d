/*
 * Drives GeneralWebViewActivity against StubServer through Robolectric's WebView shadow. The tests
 * cover the loaded URL and headers, and how the chrome and view clients handle progress, alerts,
 * new windows and load errors. They also cover the back sequence, the JsBridge calls a page makes
 * through window.Android, and the reload after a login. Page callbacks are invoked directly on the
 * shadows, so no real content loads. Each test builds the activity with open or with its own
 * controller, and tearDown stops the server the field started.
 */
package com.alratra.mc.android.net.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.helpers.AlertDialog2;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.user.UserCenterActivity;
import com.alratra.mc.stubserver.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GeneralWebViewActivityTest {

    /**
     * Started in the field initializer; JUnit 4 makes a new instance for each test, so each test
     * gets its own server.
     */
    private final StubServer server = StandIn.start();
    /**
     * Kept so a test can drive later lifecycle steps, such as the pause and resume after a login.
     */
    private ActivityController<GeneralWebViewActivity> controller;

    @After
    public void tearDown() {
        server.stop();
    }

    private GeneralWebViewActivity open(String path) {
        // setup runs create, start and resume, so the page has already been requested when this
        // returns.
        controller = Robolectric.buildActivity(GeneralWebViewActivity.class,
                GeneralWebViewActivity.createIntent(RuntimeEnvironment.getApplication(), "权益中心", path)).setup();
        return controller.get();
    }

    /** The bridge as the page's script sees it: window.Android. */
    private static JsBridge bridge(GeneralWebViewActivity activity) {
        // Looks up the object registered under the name the page script uses; the cast fails if
        // something else is registered there.
        return (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    private static String base64(String text) {
        // NO_WRAP keeps the result free of line breaks; getBytes uses the platform default
        // charset, which matters for the non-ASCII text passed in.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    @Test
    public void opensThePathWithTitleProgressDialogsErrorAndRetry() {
        GeneralWebViewActivity activity = open("/mendez_home/rights_center");
        WebView web = activity.webView;
        // The path is appended to the server's base URL, and the load carries an apptype header of
        // 2.
        assertEquals(server.baseUrl() + "/mendez_home/rights_center", shadowOf(web).getLastLoadedUrl());
        assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("apptype"));
        assertEquals("权益中心", activity.getTitleView().getText().toString());

        // At full progress the bar stays visible at first and is hidden only after a delay, which
        // the 500 ms idle of the main looper covers.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.progressBar.getVisibility());

        shadowOf(web).getWebChromeClient().onJsAlert(web, "", "已领取", null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog2);
        // onCreateWindow reads the link from the hit-test result, so that result is set first; the
        // link opens in a new activity with the full URL as param_url_path.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE,
                server.baseUrl() + "/mendez_home/gift"));
        shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(server.baseUrl() + "/mendez_home/gift", page.getStringExtra("param_url_path"));

        // Error code -2 hides the WebView's parent, and the first Button found in the status
        // layout reloads the page exactly once.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", null);
        assertEquals(View.INVISIBLE, ((View) web.getParent()).getVisibility());
        Pull.find(activity.statusLayout, Button.class).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void aLeftActionWithoutTextOrIconLetsThePageLoad() {
        // A TopBarAction with neither text nor icon must not finish the activity when the page
        // starts loading.
        controller = Robolectric.buildActivity(GeneralWebViewActivity.class, GeneralWebViewActivity.createIntent(
                RuntimeEnvironment.getApplication(), "权益中心", "/mendez_home/gift")
                .putExtra("param_topbar_left", new GeneralWebViewActivity.TopBarAction())).setup();
        WebView web = controller.get().webView;
        shadowOf(web).getWebViewClient().onPageStarted(web, server.baseUrl() + "/mendez_home/gift", null);
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void backAsksThePageThenGoesBackInHistoryThenCloses() throws Exception {
        GeneralWebViewActivity activity = open("/mendez_home/about_train");
        JsBridge bridge = bridge(activity);
        shadowOf(activity.webView).setCanGoBack(true);
        // Answers the page's back query with true from another thread after 30 ms. With that
        // answer, the first back only loads the Android.event script, and the goBack count stays
        // at zero.
        new Thread(() -> {
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
            bridge.isBacked(true);
        }).start();
        activity.onBackPressed();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().contains("Android.event("));
        assertEquals(0, shadowOf(activity.webView).getGoBackInvocations());

        // The second back goes back in history because canGoBack is true; it neither finishes the
        // activity nor starts another screen.
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With no history left, NativeBack from the page closes the activity.
        shadowOf(activity.webView).setCanGoBack(false);
        bridge.NativeBack();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeTitleShareMemberDataAndCancel() {
        GeneralWebViewActivity activity = open("/mendez_home/gift");
        JsBridge bridge = bridge(activity);
        View appBar = activity.findViewById(R.id.common_appbar_layout);
        // An empty title hides the app bar; a non-empty one shows it again and sets the title
        // text.
        bridge.NativeTitle("");
        assertEquals(View.GONE, appBar.getVisibility());
        bridge.NativeTitle("我的礼包");
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertEquals("我的礼包", activity.getTitleView().getText().toString());

        // Share arguments arrive Base64-encoded; the started intent wraps the send intent under
        // EXTRA_INTENT, and that send intent carries the decoded subject.
        bridge.NativeShare(base64("球星签名球衣"), base64("限量发售"), "", base64(server.baseUrl() + "/mendez_home/gift"), "1");
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("球星签名球衣", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // A title that is not valid Base64 gives the parse-error toast and starts nothing.
        bridge.NativeShare("A", base64("限量发售"), "", "", "1");
        assertEquals("分享参数解析错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Opens UserCenterActivity with the given id as param_uid.
        bridge.NativeOtherMemberInfo(2);
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), member.getComponent().getClassName());
        assertEquals(2, member.getIntExtra("param_uid", 0));

        // The stored value contains quotes, so getData must return it escaped inside a JSON result
        // field; after deleteData the result is an empty string rather than absent.
        bridge.saveData("team", "\"迈阿密\"国际");
        JsonObject data = JsonParser.parseString(bridge.getData("team")).getAsJsonObject();
        assertEquals("\"迈阿密\"国际", data.get("result").getAsString());
        bridge.deleteData("team");
        assertEquals("", JsonParser.parseString(bridge.getData("team")).getAsJsonObject().get("result").getAsString());

        bridge.NativeCancel();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginFromThePageReloadsItLoggedIn() throws Exception {
        GeneralWebViewActivity activity = open("/mendez_home/gift");
        // NativeLogin starts LoginActivity, and the current page was loaded without a token
        // header.
        bridge(activity).NativeLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("token"));

        // After the app logs in, pause then resume makes the activity load the same URL again, now
        // with the login user's token as a header.
        MineTests.logIn("13800000001", "abc12345");
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(server.baseUrl() + "/mendez_home/gift", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(MCApplication.getInstance().getLoginUser().getToken(),
                shadowOf(activity.webView).getLastAdditionalHttpHeaders().get("token"));
    }
}
