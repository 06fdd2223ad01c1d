/*
 * Drives the main screen's square list under Robolectric against a StubServer made per test
 * instance and stopped after each test. Both tests go through open(), which builds MainActivity,
 * waits for ten player rows and then asks for one more layout pass; list() and players() read the
 * recycler inside the pull-to-refresh wrapper and count its rows minus header rows. The first test
 * covers the pull-down refresh of the header figures, load-more until nothing is left, row binding
 * after recycling and opening a player. The second covers the ad, the service button and the
 * toolbar tap that returns to the top.
 */
package com.alratra.mc.android.page.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.android.page.mine.qa.QAActivity;
import com.alratra.mc.android.page.player.PlayerDetailActivity;
import com.alratra.mc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {

    /**
     * Created with the test instance, so each test method gets its own server; tearDown stops it
     * so the next test can start another.
     */
    private final StubServer server = StandIn.start();

    @After
    public void tearDown() {
        server.stop();
    }

    private static HeaderRecyclerView list(MainActivity activity) {
        // The refreshable view inside the pull-to-refresh wrapper is the HeaderRecyclerView that
        // every assertion reads.
        return ((PullToRefreshLinearRecyclerView) activity.findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView();
    }

    private static int players(HeaderRecyclerView list) {
        // Header rows share the adapter with the players, so they are subtracted: 11 items with 1
        // header would give 10 players.
        return list.getAdapter().getItemCount() - list.getHeaderCount();
    }

    /**
     * The main screen on the square, with the players in. The list's scrolling behaviour asks for a
     * second layout pass while measuring; a device's next frames give it, Robolectric's single pass
     * does not: ask again.
     */
    private static MainActivity open() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Asserting before the first load has bound ten player rows would see an empty or partial
        // list.
        StandIn.idleUntil(() -> players(list(activity)) == 10);
        list(activity).requestLayout();
        Pull.settle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void squareListsPlayersLoadsMoreAndOpensOne() throws Exception {
        MainActivity activity = open();
        HeaderRecyclerView list = list(activity);
        PullToRefreshLinearRecyclerView refresh = activity.findViewById(R.id.pulltorefresh_linear_recyclerview);
        // A drag with false triggers the header refresh checked next; a drag with true, further
        // down, triggers the load-more that grows the list.
        Pull.drag(refresh, false);
        // The profit and marquee assertions below run only after the investor figure has arrived,
        // so they rely on the refresh having bound all three.
        StandIn.idleUntil(() -> "3560".equals(text(activity, R.id.square_investor_textview)));
        Pull.settle();
        // Profit is shown with thousands separators.
        assertEquals("5,230,000", text(activity, R.id.square_profit_textview));
        assertEquals(3, ((ViewFlipper) activity.findViewById(R.id.marquee_news_layout)).getChildCount());

        Pull.drag(refresh, true);
        StandIn.idleUntil(() -> players(list) == 12);
        Pull.settle();
        // With no players left, a second load-more adds no rows and only shows the no-more toast.
        Pull.drag(refresh, true);
        assertEquals(activity.getString(R.string.general_nomore), ShadowToast.getTextOfLatestToast());
        list.scrollToPosition(0);
        Pull.settle();
        // 14 × 256 = 3584 pixels from the top, enough here to bring the last of the twelve rows on
        // screen while recycled holders are bound again on the way.
        for (int i = 0; i < 14; i++) {
            list.scrollBy(0, 256); // row by row, so rows leaving the top are bound again below
        }
        Pull.settle();
        // The last adapter position holds the twelfth player, so its stock text comes from a
        // reused holder; an empty text shows that no earlier row's value lingered.
        View last = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView;
        assertEquals("", ((TextView) last.findViewById(R.id.player_goods_stock_textview)).getText().toString()); // 112 sells no shirt

        // Layout position 1 is scrolled into view before its holder is read, because
        // findViewHolderForLayoutPosition returns null for rows that are off screen.
        list.scrollToPosition(1);
        Pull.settle();
        View row = list.findViewHolderForLayoutPosition(1).itemView;
        assertEquals("40人购买", ((TextView) row.findViewById(R.id.player_buyercount_textview)).getText().toString());
        row.findViewById(R.id.player_buyers_container_layout).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of 0 makes a missing extra fail the assertion instead of matching by chance.
        assertEquals(101, detail.getIntExtra("param_id", 0));
        assertTrue(detail.getBooleanExtra("param_data", false));
    }

    @Test
    public void adServiceButtonAndToolbarTap() throws Exception {
        // The test runs logged in, the state in which the service button starts out selected.
        MineTests.logIn("13800000001", "abc12345");
        MainActivity activity = open();
        HeaderRecyclerView list = list(activity);
        Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        // The service button is taken to be the toolbar's last child, so adding a toolbar child
        // after it would make this test click something else.
        View service = toolbar.getChildAt(toolbar.getChildCount() - 1);
        assertTrue(service.isSelected());

        activity.findViewById(R.id.square_ad_imageview).performClick();
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("param_id", 0));
        service.performClick();
        assertEquals(QAActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the service page clears the button's selected state.
        assertFalse(service.isSelected());

        // The list is scrolled away from the top so that the toolbar tap below must bring the
        // first visible item back to 0.
        list.scrollToPosition(9);
        Pull.settle();
        toolbar.performClick();
        Pull.settle();
        assertEquals(0, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }
}
