/*
 * Tests the mine tab of MainActivity against StubServer. It covers the header and assets loaded
 * for a logged-in account, the screen each entry and toolbar item opens, and the message mark
 * clearing once messages are read. It also covers the redirects to login when logged out, and an
 * account with assets to exchange being sent to the confirm page. openMineTab sets up the
 * activity, clicks the mine tab and waits until the header shows the expected name, which is how a
 * test knows the profile arrived. Each test sets the server field itself, and tearDown stops it.
 */
package com.alratra.mc.android.page.mine;

import static com.alratra.mc.android.page.mine.MineTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.mine.account.MyInfoActivity;
import com.alratra.mc.android.page.mine.assets.MyProfitActivity;
import com.alratra.mc.android.page.mine.assets.MyScoreActivity;
import com.alratra.mc.android.page.mine.setting.SettingActivity;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private StubServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    private MineFragment openMineTab(ActivityController<MainActivity> controller, String name) throws Exception {
        // setup runs the lifecycle here, so callers pass a controller that buildActivity has built
        // but not set up.
        MainActivity main = controller.setup().get();
        main.findViewById(R.id.main_tab_mine_textview).performClick();
        // The header name is filled from the account's profile, so it signals that the server's
        // answer has been shown.
        StandIn.idleUntil(() -> name.equals(text(main, R.id.mine_header_name_tv)));
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag(MineFragment.class.getName());
    }

    private String next(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, so an assertion reports the missing screen
        // instead of throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Depth-first search for the first WebView in the view tree, the same walk as Pull.find with
     * WebView as the type.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void headerComesFromServerAndEachEntryOpensItsScreen() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MineFragment fragment = openMineTab(controller, "球迷小王");
        MainActivity main = controller.get();
        // Score and profit for this account; profit is shown with two decimal places.
        assertEquals("1200", text(main, R.id.mine_score_tv));
        assertEquals("360.00", text(main, R.id.mine_profit_tv));
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.common_toolbar);
        // The message icon's drawable level is 1 while the account has unread messages and must
        // drop to 0 once they are read, as the end of this test checks.
        assertEquals(1, toolbar.getMenu().getItem(0).getIcon().getLevel());

        int[] entries = {R.id.mine_header_avatar_iv, R.id.mine_score_layout, R.id.mine_profit_layout,
                R.id.mine_courses_layout, R.id.mine_shirts_layout, R.id.mine_gifts_layout};
        Class<?>[] screens = {MyInfoActivity.class, MyScoreActivity.class, MyProfitActivity.class,
                MyCoursesActivity.class, MyShirtsActivity.class, GeneralWebViewActivity.class};
        // Clears the intents queued while the tab opened, so each click below is matched with the
        // one intent it starts.
        shadowOf(main).clearNextStartedActivities();
        // entries and screens are parallel arrays: each click must start the screen at the same
        // index, and the gifts entry opens a web page.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        // Menu item 0 leads to messages and item 1 to settings; both are clicked by calling
        // onMenuItemClick directly.
        fragment.onMenuItemClick(toolbar.getMenu().getItem(0));
        assertEquals(MyMsgActivity.class.getName(), next(main));
        fragment.onMenuItemClick(toolbar.getMenu().getItem(1));
        assertEquals(SettingActivity.class.getName(), next(main));

        // Reading the messages clears the mark on the server; the tab reloads on its next resume.
        Robolectric.buildActivity(MyMsgActivity.class).setup();
        StandIn.idleUntil(() -> !MCApplication.getInstance().getLoginUser().hasMsg());
        // Pause then resume makes the tab reload, after which the icon level follows the cleared
        // mark.
        controller.pause().resume();
        StandIn.idleUntil(() -> toolbar.getMenu().getItem(0).getIcon().getLevel() == 0);
    }

    @Test
    public void loggedOutEntriesOpenLoginButSettingsStillOpens() throws Exception {
        server = MineTests.startLoggedIn("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MineFragment fragment = openMineTab(controller, "球迷小王");
        MainActivity main = controller.get();
        View profit = main.findViewById(R.id.mine_profit_layout);
        // Logging out after the tab has loaded keeps the entries on screen, but they now lead to
        // login.
        MCApplication.getInstance().logout(main);
        shadowOf(main).clearNextStartedActivities();

        profit.performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        Toolbar toolbar = (Toolbar) fragment.getView().findViewById(R.id.common_toolbar);
        fragment.onMenuItemClick(toolbar.getMenu().getItem(0));
        assertEquals(LoginActivity.class.getName(), next(main));
        fragment.onMenuItemClick(toolbar.getMenu().getItem(1));
        assertEquals(SettingActivity.class.getName(), next(main));
    }

    @Test
    public void theMineTabOpenedWhileLoggedOutSendsToLogin() throws Exception {
        server = StandIn.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Routes to the mine tab by intent while logged out; login may not open at once, so it is
        // awaited rather than checked immediately.
        controller.newIntent(MainActivity.getMineIntent(controller.get()));
        StandIn.idleUntil(() -> LoginActivity.class.getName().equals(next(controller.get())));
    }

    @Test
    public void assetsToExchangeOpenTheConfirmPageWhoseBackAsksFirst() throws Exception {
        server = MineTests.startLoggedIn("13800000004");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // For this account, opening the tab by itself starts ExchangeActivity, so that intent is
        // queued once the header name appears.
        openMineTab(controller, "资产待换");
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ExchangeActivity.class.getName(), intent.getComponent().getClassName());

        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        assertEquals(server.baseUrl() + "/mendez_home/asset_confirm",
                shadowOf(webView(exchange.getWindow().getDecorView())).getLastLoadedUrl());
        exchange.onBackPressed();
        assertEquals("请兑换资产", ShadowToast.getTextOfLatestToast());
    }
}
