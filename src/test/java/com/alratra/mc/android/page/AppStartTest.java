/*
 * Each test starts a fresh StubServer in setUp and stops it in tearDown. nextStarted waits for
 * EntryActivity to start its next screen and then takes that intent. The single test chains the
 * launcher to the guide and on to MainActivity, then launches again to check that the guide is
 * skipped. It therefore relies on the guide-seen state persisting within the test.
 */
package com.alratra.mc.android.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The start, as the host runs it: the launcher, the guide on a first run, then the square from the server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted(EntryActivity entry) throws Exception {
        final ShadowActivity shadow = shadowOf(entry);
        // peek leaves the intent queued so the get below can take it; polling with get would
        // consume it.
        StandIn.idleUntil(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void launcherLeadsThroughTheGuideToTheSquareShowingTheServersPlayers() throws Exception {
        Intent next = nextStarted(Robolectric.setupActivity(EntryActivity.class));
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        View go = guide.findViewById(R.id.guide_go_buton);
        // The go button stays hidden until the last guide page is current.
        assertEquals(View.GONE, go.getVisibility());
        // false turns off smooth scrolling, so the page change and its listener take effect
        // without an animation.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        assertEquals(View.VISIBLE, go.getVisibility());
        // Clicking go starts MainActivity and finishes the guide.
        go.performClick();
        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // once the guide was seen, the launcher goes straight to the main screen
        next = nextStarted(Robolectric.setupActivity(EntryActivity.class));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        HeaderRecyclerView list = ((PullToRefreshLinearRecyclerView) main
                .findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView();
        // More items than headers means the server's player list has been bound.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() > list.getHeaderCount());
        // the scrolling behaviour asks for a second layout pass, which a device's next frame gives
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = main.findViewById(R.id.player_name_textview);
        // The first player row shows the first player name the StubServer returns.
        assertEquals("梅西", name.getText().toString());
    }
}
