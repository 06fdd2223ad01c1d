/*
 * Walks the purchase flow from the player page through buy and pay pages to the pay result,
 * against a StubServer started for each test. buyIntent logs a seed user in and captures the
 * intent the player page's buy button starts. order builds a buy page from that intent and
 * captures the pay page request. Each test builds the next activity from an intent it captured,
 * because Robolectric only records starts and does not launch the activities. Alipay outcomes are
 * steered by PayTask.setPaidForTest, which tearDown resets so a paid state does not leak into the
 * next test, while WeChat answers are fed through WXPayEntryActivity.onResp.
 */
package com.alratra.mc.android.page.player;

import static com.alratra.mc.android.page.player.PlayerPageTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.wxapi.WXPayEntryActivity;
import com.alratra.mc.stubserver.StubServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyPayTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        PayTask.setPaidForTest(false);
        server.stop();
    }

    /** The buy page the player page's buy button opens for goods 1011 (course) or 1012 (shirt). */
    private static Intent buyIntent(String mobile, int goodsId) throws Exception {
        PlayerPageTest.logIn(mobile);
        final PlayerDetailActivity player = PlayerPageTest.open(goodsId, false);
        // The buy button is clicked again on every poll until it starts something, because a click
        // before the goods data arrives starts nothing.
        StandIn.idleUntil(() -> {
            player.getBuyButton().performClick();
            return shadowOf(player).peekNextStartedActivity() != null;
        });
        Intent buy = shadowOf(player).getNextStartedActivity();
        // Clears the shared record of started activities, so later peeks only see starts made by
        // the page built from this intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return buy;
    }

    /** Confirms the buy page as it opens: the order is created and the pay page asked for. */
    private static <T extends BuyActivity> Intent order(Class<T> type, Intent buy) throws Exception {
        final T page = Robolectric.buildActivity(type, buy).setup().get();
        // The buy page shows a dialog while it loads, and confirm is clicked only after that
        // dialog is dismissed.
        StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        page.findViewById(R.id.buy_action_button).performClick();
        // The order goes to the server first, and only then is the pay page started for a result.
        // The request is read with getNextStartedActivityForResult, and its intent becomes the pay
        // page's own intent.
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return pay;
    }

    private static View root(android.app.Activity activity) {
        return activity.getWindow().getDecorView();
    }

    @Test
    public void buyCourseKeepsQuantityWithinWhatTheUserCanBuyAndCreatesTheOrder() throws Exception {
        final BuyCourseActivity page = Robolectric.buildActivity(BuyCourseActivity.class, buyIntent("13800000001", 1011)).setup().get();
        StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // This user may buy at most eight portions of course 1011, so twelve clicks on add stop
        // the counter at 8.
        assertEquals("当前你最多可充值8份", text(root(page), R.id.buy_limit_textview));
        for (int i = 0; i < 12; i++) {
            page.findViewById(R.id.buy_add_imagebutton).performClick();
        }
        assertEquals("8", text(root(page), R.id.buy_number_textview));

        page.findViewById(R.id.buy_agreement_textview).performClick();
        // The agreement link opens a web page, and the queue is cleared afterwards so it cannot be
        // mistaken for the pay page.
        assertEquals(GeneralWebViewActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        page.findViewById(R.id.buy_action_button).performClick();
        StandIn.idleUntil(() -> shadowOf(page).peekNextStartedActivityForResult() != null);
        Intent pay = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(PayCourseActivity.class.getName(), pay.getComponent().getClassName());
        // The pay request carries the quantity times 100 in "param_uid", 8 × 100 = 800 here.
        assertEquals(8 * 100, pay.getIntExtra("param_uid", 0));
    }

    @Test
    public void alipayUnpaidShowsItsMessageAndAPaidOneReportsThePayNoAndOpensTheResult() throws Exception {
        final PayCourseActivity pay = Robolectric.buildActivity(PayCourseActivity.class,
                order(BuyCourseActivity.class, buyIntent("13800000001", 1011))).setup().get();
        // With Alipay selected and PayTask not marked paid, confirm ends in the failed-order toast
        // and no result page is started.
        pay.findViewById(R.id.pay_alipay_layout).performClick();
        pay.findViewById(R.id.confirm_button).performClick();
        StandIn.idleUntil(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // With PayTask marked paid, the same confirm finishes the pay page and starts
        // PayResultActivity.
        PayTask.setPaidForTest(true);
        pay.findViewById(R.id.confirm_button).performClick();
        StandIn.idleUntil(pay::isFinishing);
        final PayResultActivity page = Robolectric.buildActivity(PayResultActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        StandIn.idleUntil(() -> !page.getSupportFragmentManager().getFragments().isEmpty());
        Fragment fragment = page.getSupportFragmentManager().getFragments().get(0);
        // The result fragment's "param_data" argument is JSON whose pay_no value begins with
        // out_trade_no=, taken from the Alipay result.
        assertTrue(fragment.getArguments().getString("param_data").contains("\"pay_no\":\"out_trade_no="));
        assertEquals("支付结果", page.getAppBarHelper().getTitleView().getText().toString());
        assertEquals("已支付", text(fragment.getView(), R.id.payresult_status_textview));
        // The page must dismiss its loading dialog once the result is shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weixinWithoutTheAppStaysUnpaidAndItsAnswersComeThroughTheEntryPage() throws Exception {
        final PayGoodsActivity pay = Robolectric.buildActivity(PayGoodsActivity.class,
                order(BuyGoodsActivity.class, buyIntent("13800000001", 1012))).setup().get();
        // The goods pay page first loads the user's saved address, so the test waits for its
        // dialog to close before checking it.
        StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(text(root(pay), R.id.pay_address_textview).contains("望京街"));
        pay.findViewById(R.id.confirm_button).performClick();
        // Under Robolectric the WeChat app is absent, so confirm shows the
        // version-too-low-or-not-installed toast and starts nothing.
        StandIn.idleUntil(() -> "微信版本过低或未安装".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(pay).getNextStartedActivity());

        // The entry page is built with an empty intent, and its onResp relays WeChat answers to
        // the pay page. A cancel response shows the WeChat-failed toast; an OK response finishes
        // the pay page.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        StandIn.idleUntil(() -> "微信支付失败".equals(ShadowToast.getTextOfLatestToast()));
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        StandIn.idleUntil(pay::isFinishing);

        // After the OK answer, the pay page has started the result page, whose title is the
        // purchase-success text.
        final PayResultActivity page = Robolectric.buildActivity(PayResultActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        StandIn.idleUntil(() -> !page.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("购物成功", page.getAppBarHelper().getTitleView().getText().toString());
    }

    @Test
    public void goodsOrderWithoutAnAddressOpensTheAddressPageOnceAndBlocksPaying() throws Exception {
        final PayGoodsActivity pay = Robolectric.buildActivity(PayGoodsActivity.class,
                order(BuyGoodsActivity.class, buyIntent("13800000002", 1012))).setup().get();
        StandIn.idleUntil(() -> shadowOf(pay).peekNextStartedActivityForResult() != null);
        Intent address = shadowOf(pay).getNextStartedActivityForResult().intent;
        assertEquals(GeneralWebViewActivity.class.getName(), address.getComponent().getClassName());
        pay.findViewById(R.id.confirm_button).performClick();
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());

        // Returning from the address page with result code 0 and no data makes the page reload,
        // and it does not ask for the address a second time.
        shadowOf(pay).receiveResult(address, 0, null);
        StandIn.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(pay).getNextStartedActivityForResult());
    }

    @Test
    public void payResultClosesWithoutAnOrderOrOnTheServersError() throws Exception {
        // An empty order number finishes the result page during setup.
        PayResultActivity empty = Robolectric.buildActivity(PayResultActivity.class,
                PayResultActivity.newIntent(RuntimeEnvironment.getApplication(), "")).setup().get();
        assertTrue(empty.isFinishing());
        PlayerPageTest.logIn("13800000001");
        // With a user logged in, an order number the server does not know makes the page finish
        // with the order-missing toast and close its loading dialog.
        final PayResultActivity unknown = Robolectric.buildActivity(PayResultActivity.class,
                PayResultActivity.newIntent(RuntimeEnvironment.getApplication(), "M0", true)).setup().get();
        StandIn.idleUntil(unknown::isFinishing);
        assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
