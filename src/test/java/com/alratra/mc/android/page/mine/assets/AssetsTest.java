/*
 * Tests the score and profit screens for a logged-in user. In the score test, each pager tab loads
 * its list only once shown. The detail list is then paged by scrolling and refreshed by dragging,
 * with 10 rows on a first page and 1 on the next. The profit test cashes out a red packet through
 * ReceiveProfitActivity, checking the account format rule and the confirm dialog. It then hands
 * the result back so the profit screen reloads. rows reads the item count from the adapter of the
 * first pull-to-refresh list under a given view.
 */
package com.alratra.mc.android.page.mine.assets;

import static com.alratra.mc.android.page.mine.MineTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.mine.MineTests;
import com.alratra.mc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * page may be a fragment's view or a window's decor view; either works as long as the list
     * lies under it.
     */
    private static int rows(View page) {
        return ((PullToRefreshRecyclerView) page.findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView().getAdapter().getItemCount();
    }

    @Test
    public void scoreTabsLoadWhenShownAndADetailRefreshStartsFromTheFirstPage() throws Exception {
        MyScoreActivity activity = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
        // The header score is already filled right after setup.
        assertEquals("1200", text(activity, R.id.header_score_tv));
        Pull.settle();
        // The pager is laid out by hand: under the test host its CoordinatorLayout leaves it unmeasured.
        View pager = activity.findViewById(R.id.common_Pages_vp);
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 400);
        Pull.settle();
        // Fragment 0 is the first tab's list, which can load only once the pager has a size.
        BaseListFragment<?> status = (BaseListFragment<?>) activity.getSupportFragmentManager().getFragments().get(0);
        StandIn.idleUntil(() -> rows(status.getView()) == 10);

        ((TabLayout) activity.findViewById(R.id.common_tabs_layout)).getTabAt(1).select();
        Pull.settle();
        BaseListFragment<?> detail = (BaseListFragment<?>) activity.getSupportFragmentManager().getFragments().get(1);
        StandIn.idleUntil(() -> rows(detail.getView()) == 10);
        PullToRefreshRecyclerView layout = (PullToRefreshRecyclerView) detail.getView().findViewById(R.id.pulltorefresh_linear_recyclerview);
        // Scrolling past the end asks for the next page; the server has one more row, so the count
        // becomes 11.
        layout.getRefreshableView().scrollBy(0, 5000);
        StandIn.idleUntil(() -> rows(detail.getView()) == 11);
        ShadowToast.reset();
        layout.getRefreshableView().scrollBy(0, 5000); // an empty page ends paging
        // The next scroll gets an empty page, and the wait ends at any toast, which marks that
        // paging has stopped.
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // A pull-down refresh loads page one again, replacing the list, so the count falls back to
        // 10 rather than staying at 11.
        Pull.drag(layout, false);
        StandIn.idleUntil(() -> rows(detail.getView()) == 10);
        layout.getRefreshableView().scrollBy(0, 5000); // until a refresh
        StandIn.idleUntil(() -> rows(detail.getView()) == 11);
        server.stop(); // a failed refresh still closes its indicator
        Pull.drag(layout, false);
        // The wait ends once the layout's first child is GONE, which the comment above ties to the
        // refresh indicator closing after the failure.
        StandIn.idleUntil(() -> layout.getChildAt(0).getVisibility() == View.GONE);
    }

    @Test
    public void aRedPacketIsCashedOutToAnAlipayAccountAndTheListReloads() throws Exception {
        MyProfitActivity profit = Robolectric.buildActivity(MyProfitActivity.class).setup().get();
        View root = profit.getWindow().getDecorView();
        // The profit list loads 4 rows.
        StandIn.idleUntil(() -> rows(root) == 4);
        // Kept to detect the reload: this amount must change once the packet is cashed out.
        String unreceived = text(profit, R.id.profit_unreceived_tv);
        HeaderRecyclerView list = (HeaderRecyclerView) ((PullToRefreshRecyclerView) profit.findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView();
        // The first row's receive button starts ReceiveProfitActivity for a result, and that
        // intent then builds the activity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_profit_receive_tv).performClick();
        Intent request = shadowOf(profit).getNextStartedActivityForResult().intent;

        ReceiveProfitActivity receive = Robolectric.buildActivity(ReceiveProfitActivity.class, request).setup().get();
        EditText account = (EditText) receive.findViewById(R.id.receive_profit_alipay_et);
        account.setText("alipay-account");
        receive.findViewById(R.id.common_confirm_tv).performClick();
        // Neither a phone number nor an email, so it is refused before any dialog.
        assertEquals("请输入正确的支付宝账号(手机/邮箱)", ShadowToast.getTextOfLatestToast());
        account.setText("fan@example.com");
        receive.findViewById(R.id.common_confirm_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StandIn.idleUntil(() -> receive.findViewById(R.id.received_profit_alipay_value_tv) != null);
        assertEquals("fan@example.com", text(receive, R.id.received_profit_alipay_value_tv));
        // The OK result is what lets MyProfitActivity know to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(receive).getResultCode());

        // Delivered by hand, because the two activities are not linked in the test host.
        shadowOf(profit).receiveResult(request, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> !unreceived.equals(text(profit, R.id.profit_unreceived_tv)));
    }
}
