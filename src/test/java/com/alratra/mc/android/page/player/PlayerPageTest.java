/*
 * Covers PlayerDetailActivity for player 101 and the screens it opens. It checks the header and
 * goods tabs, course and goods details, and the data tab's chart and tables. It also checks paged
 * comments with likes and AddCommentActivity, the report list, InvestorListActivity, and prompts
 * shown to guests. logIn, open and text have package access because BuyPayTest reuses them. open
 * returns only after the buy button gets a click listener, and page searches fragments one level
 * into child managers. A StubServer is started before each test and stopped after it.
 */
package com.alratra.mc.android.page.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.Pull;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.stubserver.StubServer;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class PlayerPageTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in through the app's own login page (seed users, password abc12345). */
    static void logIn(String mobile) throws Exception {
        // Fills the phone and password fields of a LoginActivity built from newIntentNone, clicks
        // confirm, and waits until MCApplication reports a valid token. Callers can therefore rely
        // on a logged-in state when it returns.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.newIntentNone(RuntimeEnvironment.getApplication())).setup().get();
        ((EditText) login.findViewById(R.id.account_phone_et)).setText(mobile);
        ((EditText) login.findViewById(R.id.account_password_et)).setText("abc12345");
        login.findViewById(R.id.common_confirm_tv).performClick();
        StandIn.idleUntil(() -> MCApplication.getInstance().isTokenValid());
    }

    /**
     * Builds the page for player 101 through newIntentFull with the given goods id and buy flag.
     * The click listener on the buy button is the readiness signal that the tests wait for.
     */
    static PlayerDetailActivity open(int goodsId, boolean buy) throws Exception {
        final PlayerDetailActivity activity = Robolectric.buildActivity(PlayerDetailActivity.class,
                PlayerDetailActivity.newIntentFull(RuntimeEnvironment.getApplication(), 101, goodsId, buy)).setup().get();
        StandIn.idleUntil(() -> activity.getBuyButton().hasOnClickListeners());
        return activity;
    }

    /**
     * Checks each top-level fragment before its direct children and returns the first instance of
     * the type; deeper nesting is not searched. With no match it fails the test with an
     * AssertionError naming the type.
     */
    private static <T extends Fragment> T page(PlayerDetailActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Reads a view's text by id; a missing id ends in a NullPointerException and a view that is
     * not a TextView in a ClassCastException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each list page here uses a PullToRefreshLinearRecyclerView with the same id, and the inner
     * HeaderRecyclerView is the one that holds the adapter.
     */
    private static HeaderRecyclerView list(View page) {
        return ((PullToRefreshLinearRecyclerView) page.findViewById(R.id.pulltorefresh_linear_recyclerview)).getRefreshableView();
    }

    @Test
    public void playerPageShowsHeaderTabsAndOpensOnTheGivenGoodsWithTheBuyPanel() throws Exception {
        // Goods 1012 with the buy flag set opens on tab index 1; idling the main looper lets the
        // pager apply that selection.
        PlayerDetailActivity activity = open(1012, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("梅西", text(activity.getWindow().getDecorView(), R.id.player_name_textview));
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.invest_tabs_layout)).getChildCount());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.invest_viewpager)).getCurrentItem());
        // With the buy panel requested, the app bar scrolls away once layout settles, so its top
        // becomes negative.
        Pull.settle();
        assertTrue(activity.findViewById(R.id.common_appbar_layout).getTop() < 0);

        // A guest clicking buy gets the log-in-first toast and a start of LoginActivity.
        activity.getBuyButton().performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRecreatedPageShowsItsGoodsTabsAndRefreshesThem() throws Exception {
        // The page is opened with the plain newIntent and then recreated. The new instance must
        // rebuild both goods tabs and wait again for its buy button.
        ActivityController<PlayerDetailActivity> controller = Robolectric.buildActivity(PlayerDetailActivity.class,
                PlayerDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 101)).setup();
        StandIn.idleUntil(() -> controller.get().getBuyButton().hasOnClickListeners());
        PlayerDetailActivity activity = controller.recreate().get();
        StandIn.idleUntil(() -> activity.getBuyButton().hasOnClickListeners());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.invest_tabs_layout)).getChildCount());
        // A refresh swipe on the course tab after recreation must run through the main looper
        // without an exception; the test has no other assertion.
        Pull.swipe(page(activity, PlayerCourseFragment.class).refreshLayout, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goodsAndCourseTabsShowTheirDetailsBuyersAndPages() throws Exception {
        PlayerDetailActivity activity = open(0, false);
        View course = page(activity, PlayerCourseFragment.class).getView();
        // The course tab shows 480 portions, the buy button shows the sign-up label, and the
        // buyers strip has seven children.
        assertEquals("480", text(course, R.id.player_portion_textview));
        assertEquals("立即报名", activity.getBuyButton().getText().toString());
        assertEquals(7, ((ViewGroup) course.findViewById(R.id.player_buyers_layout)).getChildCount());

        // The buyers row starts InvestorListActivity, and its intent is kept for later. The
        // insurance row then opens a web page.
        course.findViewById(R.id.goods_detail_buyers_layout).performClick();
        Intent buyers = shadowOf(activity).getNextStartedActivity();
        assertEquals(InvestorListActivity.class.getName(), buyers.getComponent().getClassName());
        course.findViewById(R.id.goods_detail_insurance_layout).performClick();
        assertEquals(GeneralWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((ViewPager) activity.findViewById(R.id.invest_viewpager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View goods = page(activity, GoodsDetailFragment.class).getView();
        assertEquals("立即认购", activity.getBuyButton().getText().toString());
        View more = goods.findViewById(R.id.goods_detail_more_layout);
        // The more-images row toggles, and after one click its first child shows the
        // collapse-images text.
        more.performClick();
        assertEquals("收起图片", ((TextView) ((ViewGroup) more).getChildAt(0)).getText().toString());

        // The investor list shows the server's total of 12 but holds only the first page of 10
        // rows.
        InvestorListActivity investors = Robolectric.buildActivity(InvestorListActivity.class, buyers).setup().get();
        View root = investors.getWindow().getDecorView();
        StandIn.idleUntil(() -> !text(root, R.id.investor_count_textview).isEmpty());
        assertEquals("12", text(root, R.id.investor_count_textview));
        assertEquals(10, list(root).getAdapter().getItemCount());
    }

    @Test
    public void dataTabDrawsPriceLineAbilityCareerAndMatchTable() throws Exception {
        PlayerDetailActivity activity = open(0, false);
        View data = page(activity, PlayerDataFragment.class).getView();
        // The career rows arrive after the data request, so their appearance is the signal that
        // the whole tab has loaded.
        StandIn.idleUntil(() -> ((ViewGroup) data.findViewById(R.id.player_career_layout)).getChildCount() > 0);

        LineChartView chart = (LineChartView) data.findViewById(R.id.linechart_view);
        // The price line has four points. The season grid holds six cells in its first row plus
        // two rows of six, 6 + 12 = 18. The latest value is shown with thousands separators inside
        // the label.
        assertEquals(4, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(2 * 2, ((ViewGroup) data.findViewById(R.id.player_career_layout)).getChildCount()); // divider + row each
        assertEquals(6 + 2 * 6, ((ViewGroup) data.findViewById(R.id.season_table_gridlayout)).getChildCount());
        assertEquals("最新身价(148,000,000元)", text(data, R.id.player_latestvalue_textview));
    }

    @Test
    public void commentsPageByCursorLikeOnceAndAddAComment() throws Exception {
        // The comment list's first page holds 10 entries; settling lays the rows out so view
        // holders exist.
        logIn("13800000001");
        PlayerDetailActivity activity = open(0, false);
        CommentFragment comments = page(activity, CommentFragment.class);
        PullToRefreshLinearRecyclerView pull = (PullToRefreshLinearRecyclerView) comments.getView().findViewById(R.id.pulltorefresh_linear_recyclerview);
        HeaderRecyclerView list = pull.getRefreshableView();
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        Pull.settle();

        // The first comment starts with 3 likes. After the like request succeeds, it shows 4 and
        // the view becomes selected. A second click gives the already-liked toast at once, with no
        // waiting.
        assertEquals("3", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.comment_like_textview));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_like_textview).performClick();
        StandIn.idleUntil(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
        Pull.settle();
        TextView like = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_like_textview);
        assertEquals("4", like.getText().toString());
        assertTrue(like.isSelected());
        like.performClick();
        assertEquals("你已经赞过了", ShadowToast.getTextOfLatestToast());

        // Load-more brings the next comments, taking the count from 10 to 12.
        Pull.drag(pull, true);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 12);

        comments.getView().findViewById(R.id.add_comment_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        AddCommentActivity page = Robolectric.buildActivity(AddCommentActivity.class, add).setup().get();
        Menu menu = page.getAppBarHelper().getToolbar().getMenu();
        // The send action is the first menu item. With an empty box it shows the enter-content
        // toast; with text it finishes the page with RESULT_OK.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.comment_content_edittext)).setText("任意球真准");
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        StandIn.idleUntil(page::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        // Passing RESULT_OK back to the player page reloads the comments from the first page, back
        // to 10, with the new comment first.
        shadowOf(activity).receiveResult(add, Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(0);
        Pull.settle();
        assertEquals("任意球真准", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.comment_comment_textview));
    }

    @Test
    public void scoutReportTabListsThePlayersReports() throws Exception {
        PlayerDetailActivity activity = open(0, false);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        HeaderRecyclerView list = list(page(activity, ReportFragment.class).getView());
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0);
        Pull.settle();
        assertTrue(list.getChildAt(0) instanceof ViewGroup);
    }

    @Test
    public void pagesOpenedWithoutAnIdCloseWithTheirToast() {
        // Both pages treat an id of 0 as missing: they finish during setup with the
        // parameter-error toast. ShadowToast.reset between them makes sure the second assertion
        // only sees the second page's toast.
        AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class,
                AddCommentActivity.createIntent(RuntimeEnvironment.getApplication(), 0)).setup().get();
        assertTrue(add.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        InvestorListActivity list = Robolectric.buildActivity(InvestorListActivity.class,
                InvestorListActivity.createIntent(RuntimeEnvironment.getApplication(), 101, 0, true)).setup().get();
        assertTrue(list.isFinishing());
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeAndAddCommentAskAGuestToLogIn() throws Exception {
        PlayerDetailActivity activity = open(0, false);
        CommentFragment comments = page(activity, CommentFragment.class);
        HeaderRecyclerView list = list(comments.getView());
        StandIn.idleUntil(() -> list.getAdapter().getItemCount() == 10);
        Pull.settle();
        // A guest's like click gives the log-in-to-like toast without waiting. The add-comment
        // button shows the please-log-in toast and starts LoginActivity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.comment_like_textview).performClick();
        assertEquals("登录之后才能点赞", ShadowToast.getTextOfLatestToast());
        comments.getView().findViewById(R.id.add_comment_button).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
