/*
 * Drives LoginActivity through Robolectric against a StubServer started fresh for each test, with
 * a MainActivity built in setUp as the screen that launches it. Each test fills the phone and
 * password fields through submit and clicks confirm. It then waits for the login screen to finish
 * or a toast to appear before checking the login state held by MCApplication. The tests cover
 * where the user lands after login depending on how LoginActivity was opened, restoring the saved
 * session in a new Application, a 401 answer turning a valid token into a login prompt, and
 * refusals from both the client and the server.
 */
package com.alratra.mc.android.page.mine.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.EditText;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Started anew in each setUp and stopped in tearDown, so no test sees another's server state.
     */
    private StubServer server;
    /**
     * The controller is kept rather than just the activity so a test can deliver a later intent to
     * the same MainActivity with newIntent.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() {
        server = StandIn.start();
        // setup() runs create, start and resume, so MainActivity's views exist for the tab clicks
        // below.
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The login screen is returned so callers can wait on isFinishing, since a request sent by the
     * click completes after this method returns.
     */
    private LoginActivity submit(Intent intent, String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.account_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.account_password_et)).setText(password);
        login.findViewById(R.id.common_confirm_tv).performClick();
        return login;
    }

    @Test
    public void loginFromTheMineTabOpensTheMineTab() throws Exception {
        main.get().findViewById(R.id.main_tab_mine_textview).performClick();
        // Clicking the mine tab while logged out starts LoginActivity, and that started intent
        // builds the login screen here, so it carries whatever flag the tab click set.
        final LoginActivity login = submit(shadowOf(main.get()).getNextStartedActivity(), "13800000001", "abc12345");
        // The wait ends when login succeeds and the screen finishes; idleMainLooper then runs
        // main-thread work queued at finish, such as starting MainActivity again.
        StandIn.idleUntil(login::isFinishing);
        ShadowLooper.idleMainLooper();

        assertTrue(MCApplication.getInstance().isTokenValid());
        // The intent LoginActivity started is handed to the existing MainActivity through
        // onNewIntent, which must then select the mine tab.
        main.newIntent(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(main.get().findViewById(R.id.main_tab_mine_textview).isSelected());
    }

    @Test
    public void loginFromElsewhereReturnsAndTheSessionSurvivesARestart() throws Exception {
        // newIntentNone opens login with no destination screen, so after success nothing new is
        // started from MainActivity, as the assertNull checks.
        final LoginActivity login = submit(LoginActivity.newIntentNone(main.get()), "13800000002", "abc12345");
        StandIn.idleUntil(login::isFinishing);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        String token = MCApplication.getInstance().getLoginUser().getToken();

        // the Application starts again and restores the saved session
        MCApplication restarted = new MCApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection is needed to give the
        // new Application a base context before onCreate, as the framework would.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
        restarted.onCreate();
        // onCreate must make the new instance the singleton and read back the token and username
        // saved by the earlier login.
        assertTrue(MCApplication.getInstance() == restarted && restarted.isTokenValid());
        assertEquals(token, restarted.getLoginUser().getToken());
        assertEquals("绿茵老李", restarted.getLoginUser().getUsername());
    }

    @Test
    public void anAnswer401SendsTheUserToLogin() throws Exception {
        // A token the server does not know, marked valid locally so the app sends it and the
        // server answers 401.
        LoginUser stale = new LoginUser();
        stale.setToken("stale");
        stale.setTokenValid(true);
        MCApplication.getInstance().login(RuntimeEnvironment.getApplication(), stale);
        // Runs main-thread work queued by login before the tab click.
        ShadowLooper.idleMainLooper();

        main.get().findViewById(R.id.main_tab_mine_textview).performClick();
        // The wait ends when the 401 handling clears token validity; the toast and the
        // LoginActivity start are checked after that.
        StandIn.idleUntil(() -> !MCApplication.getInstance().isTokenValid());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badFormatsAndAWrongPasswordAreRefused() throws Exception {
        // A 7-digit phone is refused before any request, so the toast can be read straight after
        // the click.
        submit(LoginActivity.newIntent(main.get()), "1380000", "abc12345");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A letters-only password fails the rule that needs both digits and letters.
        submit(LoginActivity.newIntent(main.get()), "13800000001", "abcdefgh");
        assertEquals("密码必须是数字和字母的组合", ShadowToast.getTextOfLatestToast());

        // Well-formed input the server refuses for this phone: the screen stays open and no token
        // becomes valid.
        LoginActivity login = submit(LoginActivity.newIntent(main.get()), "13800000001", "abc123456");
        StandIn.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(MCApplication.getInstance().isTokenValid());
    }
}
