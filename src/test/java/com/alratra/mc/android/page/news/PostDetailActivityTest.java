/*
 * Exercises PostDetailActivity against a StubServer that the field initializer starts for each
 * test and tearDown stops. open builds the activity from PostDetailActivity.createIntent with a
 * post id. The tests check the URL and header loaded into the WebView and the share item with its
 * send intent. They also cover the refusal of a missing or unknown post, link interception, and
 * the error page with retry. Finally they check back handling while a fullscreen custom view is
 * showing.
 */
package com.alratra.mc.android.page.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {

    /**
     * JUnit makes a new instance for every test method, so this starts one server per test,
     * matched by the stop in tearDown.
     */
    private final StubServer server = StandIn.start();

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * createIntent puts the id into the intent; ids 300 and 999 below stand for a post the server
     * has and one it does not.
     */
    private static PostDetailActivity open(int postId) {
        return Robolectric.buildActivity(PostDetailActivity.class,
                PostDetailActivity.createIntent(RuntimeEnvironment.getApplication(), postId)).setup().get();
    }

    @Test
    public void loadsThePostAndSharesIt() throws Exception {
        PostDetailActivity activity = open(300);
        // Pull.find locates the WebView under the decor view. The page must load the content URL
        // for report_id 300 and send an "apptype" header of "2".
        WebView web = Pull.find(activity.getWindow().getDecorView(), WebView.class);
        assertEquals(server.baseUrl() + "/club_news/content?report_id=300", shadowOf(web).getLastLoadedUrl());
        assertEquals("2", shadowOf(web).getLastAdditionalHttpHeaders().get("apptype"));

        Menu menu = ((Toolbar) activity.findViewById(R.id.common_toolbar)).getMenu();
        // The share item becomes visible only after the post data arrives, so the test polls for
        // it before invoking it.
        StandIn.idleUntil(() -> menu.size() > 0 && menu.getItem(0).isVisible());
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        // Sharing starts a chooser; the real send intent is the EXTRA_INTENT inside it. That
        // intent carries the post title as subject and a text ending in the content URL.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("转会窗口开启：豪门争夺焦点球员", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/club_news/content?report_id=300"));
    }

    @Test
    public void refusesAMissingPostAndHidesShareForAnUnknownOne() throws Exception {
        // With no id in the intent, the activity finishes during create and shows the
        // invalid-parameter toast.
        assertTrue(Robolectric.buildActivity(PostDetailActivity.class).create().get().isFinishing());
        assertEquals("参数非法", ShadowToast.getTextOfLatestToast());

        PostDetailActivity activity = open(999);
        // For an id the server does not know, the test waits for the not-found toast, and the
        // share item then stays hidden.
        StandIn.idleUntil(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        Menu menu = ((Toolbar) activity.findViewById(R.id.common_toolbar)).getMenu();
        assertFalse(menu.getItem(0).isVisible());
    }

    @Test
    public void linksErrorRetryAndBackLeavingFullscreenVideoFirst() {
        PostDetailActivity activity = open(300);
        WebView web = Pull.find(activity.getWindow().getDecorView(), WebView.class);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client takes over a link to the server's photo page and opens it in
        // GeneralWebViewActivity.
        assertTrue(client.shouldOverrideUrlLoading(web, server.baseUrl() + "/show/photos?id=3"));
        assertEquals(GeneralWebViewActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A forum thread link is turned into the post with the thread's number, so thread-301
        // opens a post detail with id 301.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.forum.example/thread-301.html"));
        assertEquals(301, ((Post) shadowOf(activity).getNextStartedActivity().getSerializableExtra("param_post")).getId());

        // Reporting an error for the loaded URL shows the retry button's container. One retry
        // click calls reload once and hides the container again.
        client.onReceivedError(web, -2, "net::ERR_FAILED", shadowOf(web).getLastLoadedUrl());
        Button retry = Pull.find(activity.getWindow().getDecorView(), Button.class);
        assertEquals(View.VISIBLE, ((View) retry.getParent()).getVisibility());
        retry.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertEquals(View.GONE, ((View) retry.getParent()).getVisibility());

        View appBar = activity.findViewById(R.id.common_appbar_layout);
        // Showing a custom view hides the app bar. The first back press only leaves that
        // fullscreen state and keeps the activity alive; the second press finishes it.
        shadowOf(web).getWebChromeClient().onShowCustomView(new View(activity), () -> { });
        assertEquals(View.GONE, appBar.getVisibility());
        activity.onBackPressed();
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
