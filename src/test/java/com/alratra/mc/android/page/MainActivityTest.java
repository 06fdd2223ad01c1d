/*
 * Tests MainActivity's bottom tabs, its back handling, the intents that route to a tab, and the
 * broadcasts that open web pages or the login screen. setUp starts a StubServer and a fully set-up
 * MainActivity for each test. selected reads a tab view's selected state. showing finds a fragment
 * by its class-name tag and checks that it is not hidden, so a fragment that was never added
 * counts as not showing. After each switch the main looper is idled so the fragment transaction
 * runs.
 */
package com.alratra.mc.android.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.mine.MineFragment;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.news.NewsFragment;
import com.alratra.mc.android.page.square.SquareFragment;
import com.alratra.mc.stubserver.StubServer;
import com.lorvenia.footballplugin.PlayerMainFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        server = StandIn.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean selected(int tabId) {
        return activity.findViewById(tabId).isSelected();
    }

    private boolean showing(Class<?> fragmentClass) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
        return fragment != null && !fragment.isHidden();
    }

    @Test
    public void tabsAndBack() throws Exception {
        assertTrue(selected(R.id.main_tab_square_textview));
        activity.findViewById(R.id.main_tab_game_textview).performClick();
        // Fragment transactions commit asynchronously and are applied only once the main looper
        // runs.
        ShadowLooper.idleMainLooper();
        assertTrue(showing(PlayerMainFragment.class));
        activity.findViewById(R.id.main_tab_news_textview).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showing(NewsFragment.class));
        assertFalse(showing(SquareFragment.class));

        // logged out: the mine tab opens the login screen and the news tab stays
        activity.findViewById(R.id.main_tab_mine_textview).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(selected(R.id.main_tab_news_textview));

        // back on another tab goes to the square; twice on the square within 2 s leaves
        activity.onBackPressed();
        assertTrue(selected(R.id.main_tab_square_textview));
        activity.onBackPressed();
        // The first back on the square only shows the exit prompt toast and opens the 2 s window.
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        // Real time is slept past the 2 s window, so the back after it opens a new window instead
        // of leaving; only the back after that finishes.
        Thread.sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routingIntentsSwitchTabs() throws Exception {
        // The mine route needs a logged-in user, since logged out the mine tab opens login
        // instead; idleUntil waits for the login request to yield a valid token.
        LoginUser user = new LoginUser();
        user.setUsername("13800000001");
        user.setPassword("abc12345");
        MCApplication.getInstance().loginWithPassword(activity.getApplication(), user);
        StandIn.idleUntil(() -> MCApplication.getInstance().isTokenValid());

        Object[][] routes = {{MainActivity.getGameIntent(activity), PlayerMainFragment.class},
                {MainActivity.getMineIntent(activity), MineFragment.class},
                {MainActivity.getSquareIntent(activity), SquareFragment.class}};
        // Each route is delivered to the running activity as a new intent, then idled so its tab
        // switch commits.
        for (Object[] route : routes) {
            controller.newIntent((Intent) route[0]);
            ShadowLooper.idleMainLooper();
            assertTrue(showing((Class<?>) route[1]));
        }
        // The last route was the square, so its tab is selected and the mine tab no longer is.
        assertTrue(selected(R.id.main_tab_square_textview));
        assertFalse(selected(R.id.main_tab_mine_textview));
        // getSquareIntent adds no fragment argument, while the game intent with a name carries
        // that name as the serializable fragment extra.
        assertFalse(MainActivity.getSquareIntent(activity).hasExtra("param_fragment_serializable"));
        assertEquals("梅西", MainActivity.getGameIntent(activity, "梅西").getSerializableExtra("param_fragment_serializable"));
    }

    @Test
    public void gameBroadcastsOpenTheirScreens() {
        String[][] pages = {{"gift", "/mendez_home/rights_center"}, {"mygift", "/mendez_home/gift"},
                {"strategy", "/mendez_home/about_train"}};
        for (String[] page : pages) {
            // Each data value is broadcast on the package name plus .webpage and maps to one path,
            // opened in GeneralWebViewActivity.
            activity.sendBroadcast(new Intent(activity.getPackageName() + ".webpage").putExtra("data", page[0]));
            ShadowLooper.idleMainLooper();
            Intent web = shadowOf(activity).getNextStartedActivity();
            assertEquals(GeneralWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(page[1], web.getStringExtra("param_url_path"));
        }
        // A .login broadcast opens LoginActivity without the default flag, as isDefaultFlag
        // reports.
        activity.sendBroadcast(new Intent(activity.getPackageName() + ".login"));
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(LoginActivity.isDefaultFlag(login));
    }
}
