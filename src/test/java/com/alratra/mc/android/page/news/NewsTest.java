/*
 * Tests the news tab of MainActivity against a StubServer. setUp opens the tab and takes pager
 * fragment 0 as the hot list. It waits for that list's first page of ten posts, then settles the
 * layout with Pull.settle before the tests touch views. The tests cover the banner indicator and
 * its timed advance, lazy loading of the second tab, and opening a post. They also check paging
 * through Pull.drag, where true loads more and false refreshes.
 */
package com.alratra.mc.android.page.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.base.TabsPagerAdapter;
import com.alratra.mc.stubserver.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private StubServer server;
    private MainActivity activity;
    private ViewPager pager;
    private BaseNewsPage hot;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_tab_news_textview).performClick();
        // Idling lets the news fragments attach before the pager's adapter and its first fragment
        // are read.
        ShadowLooper.idleMainLooper();
        pager = activity.findViewById(R.id.common_Pages_vp);
        hot = (BaseNewsPage) ((TabsPagerAdapter) pager.getAdapter()).getFragment(0);
        // posts stays null until the first response, so both parts of the condition are needed.
        StandIn.idleUntil(() -> hot.posts != null && hot.posts.size() == 10);
        Pull.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void tabsLoadWhenShownAndAPostOpens() throws Exception {
        // The seed data yields three banner pages, hence three indicator children.
        assertEquals(3, ((ViewGroup) hot.getView().findViewById(R.id.common_banner_indicator_layout)).getChildCount());
        ViewPager banner = hot.getView().findViewById(R.id.common_banner_pages_vp);
        int page = banner.getCurrentItem();
        // Advancing the main looper clock by five seconds moves the banner exactly one page, so
        // the banner steps on its own within that time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(page + 1, banner.getCurrentItem());
        BaseNewsPage dynamic = (BaseNewsPage) ((TabsPagerAdapter) pager.getAdapter()).getFragment(1);
        // The second tab has not been shown, so it has not loaded anything. Selecting it triggers
        // its load, and its seed data has four posts.
        assertNull(dynamic.posts);
        pager.setCurrentItem(1);
        StandIn.idleUntil(() -> dynamic.posts != null && dynamic.posts.size() == 4);

        // Layout position getHeaderCount() is the first post after the header views. Its click
        // starts PostDetailActivity with the post, id 311 here, as the "param_post" extra.
        hot.recyclerView.findViewHolderForLayoutPosition(hot.recyclerView.getHeaderCount()).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(311, ((Post) detail.getSerializableExtra("param_post")).getId());
    }

    @Test
    public void loadMoreStopsAtTheEndAndComesBackAfterARefresh() throws Exception {
        Pull.drag(hot.mRefreshLayout, true);
        // The hot list has twelve posts in all, so the first load-more adds two. The second finds
        // none and, once loading ends, shows the general_nomore toast.
        StandIn.idleUntil(() -> hot.posts.size() == 12);
        Pull.drag(hot.mRefreshLayout, true);
        StandIn.idleUntil(() -> !hot.loading);
        assertEquals(activity.getString(R.string.general_nomore), ShadowToast.getTextOfLatestToast());

        // A refresh reloads only the first page of ten. Load-more then reaches twelve again, so
        // the end-of-list state does not survive a refresh.
        Pull.drag(hot.mRefreshLayout, false);
        StandIn.idleUntil(() -> !hot.loading);
        assertEquals(10, hot.posts.size());
        Pull.drag(hot.mRefreshLayout, true);
        StandIn.idleUntil(() -> hot.posts.size() == 12);
    }
}
