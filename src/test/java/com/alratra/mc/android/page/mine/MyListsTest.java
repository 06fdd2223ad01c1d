/*
 * Tests the paged lists of the mine area (messages, courses and shirts), each on a fresh
 * StubServer with one account logged in before every test. Pages arrive from the server
 * asynchronously, so each test waits with idleUntil on the adapter's item count. Scrolling far
 * down loads the next page, and pulling from the top refreshes from the first page. The shirts
 * test also places and reports an order through OrderApi, so that a refresh has a new row to show.
 */
package com.alratra.mc.android.page.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.player.Order;
import com.alratra.mc.android.net.OrderApi;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.player.PayResultActivity;
import com.alratra.mc.android.page.player.PlayerDetailActivity;
import com.alratra.mc.stubserver.StubServer;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static HeaderRecyclerView list(PullToRefreshRecyclerView layout) {
        // The cast requires the refreshable view to be a HeaderRecyclerView.
        return (HeaderRecyclerView) layout.getRefreshableView();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void messagesPageOnScrollAndAShortPageEndsPaging() throws Exception {
        MyMsgActivity activity = Robolectric.buildActivity(MyMsgActivity.class).setup().get();
        HeaderRecyclerView list = list((PullToRefreshRecyclerView) activity.findViewById(R.id.pulltorefresh_linear_recyclerview));
        // A first page holds 10 items; scrolling 5000 px reaches the end and loads a second page
        // of one item, 11 in all.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 11);

        // The last page was short: scrolling to the end again asks nothing and says nothing.
        ShadowToast.reset();
        list.scrollBy(0, -200);
        list.scrollBy(0, 200);
        // A real sleep plus a 600 ms looper idle give any request or toast time to appear before
        // checking that none did.
        Thread.sleep(300);
        Pull.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coursesRefreshFromTheFirstPageAndACardOpensItsPlayer() throws Exception {
        MyCoursesActivity activity = Robolectric.buildActivity(MyCoursesActivity.class).setup().get();
        PullToRefreshRecyclerView layout = (PullToRefreshRecyclerView) activity.findViewById(R.id.pulltorefresh_grid_recyclerview);
        HeaderRecyclerView list = list(layout);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollBy(0, 5000);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 11);
        // Pulling down from the top refreshes from the first page, so the count drops from 11 back
        // to 10.
        Pull.drag(layout, false);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);

        // The card's root layout, not the item view, takes the click.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.course_root_layout).performClick();
        assertEquals(PlayerDetailActivity.class.getName(), next(activity));
    }

    @Test
    public void shirtsRefreshShowsANewOrderAndAShirtOpensItsPayResult() throws Exception {
        MyShirtsActivity activity = Robolectric.buildActivity(MyShirtsActivity.class).setup().get();
        PullToRefreshRecyclerView layout = (PullToRefreshRecyclerView) activity.findViewById(R.id.pulltorefresh_linear_recyclerview);
        HeaderRecyclerView list = list(layout);
        // The account starts with three shirt rows.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 3);

        final List<String> paid = new ArrayList<>();
        final OrderApi orders = new OrderApi(activity);
        // Creates an order with arguments 1012 and 1, then reports it paid by its order number;
        // only the report's callback sets the flag the test waits on.
        orders.createOrder(1012, 1, new SimpleCallback<Order>() {
            @Override
            public void onResult(NetResponse<Order> response) {
                orders.reportOrderSuccess(response.getData().getOrderNo(), "", new SimpleCallback<Void>() {
                    @Override
                    public void onResult(NetResponse<Void> done) {
                        paid.add("paid");
                    }
                });
            }
        });
        StandIn.idleUntil(() -> !paid.isEmpty());
        Pull.drag(layout, false);
        // After the refresh, the newly paid order adds a fourth row.
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 4);

        // Clicking the item view of the row at position 0 opens PayResultActivity.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(PayResultActivity.class.getName(), next(activity));
    }
}
