/*
 * Drives a full logout and second-login cycle under Robolectric against a StubServer from
 * StandIn.start(). A first seed user logs in through MCApplication, and the mine tab of
 * MainActivity shows their name; SettingActivity's confirm button then logs them out, and a second
 * user logs in through LoginActivity from the mine tab. serverKnows probes the server directly
 * over HTTP with the old token, and mineName reads the header name view. Both checks are polled
 * through StandIn.idleUntil, since the app's network work completes asynchronously. The server is
 * stopped in finally, so a failed assertion still releases it.
 */
package com.alratra.mc.android.page.mine.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * Calls the home index endpoint with the token in a "token" header and reads the whole body,
     * because the \A delimiter makes Scanner return everything up to end of input. The token
     * counts as known unless the JSON body contains "code":401, so any other body, including other
     * error codes, yields true.
     */
    private static boolean serverKnows(StubServer server, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/mendez_home/index").openConnection();
        connection.setRequestProperty("token", token);
        try (InputStream in = connection.getInputStream()) {
            return !new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":401");
        }
    }

    /**
     * Returns null instead of throwing while the header view is not inflated yet, so it can be
     * polled repeatedly inside idleUntil.
     */
    private static String mineName(ActivityController<MainActivity> main) {
        TextView name = (TextView) main.get().findViewById(R.id.mine_header_name_tv);
        return name == null ? null : name.getText().toString();
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheSquareTheNextUserSeesTheirOwnPage() throws Exception {
        StubServer server = StandIn.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            LoginUser user = new LoginUser();
            user.setUsername("13800000003");
            user.setPassword("abc12345");
            // Logs in through the application singleton and waits for a valid token. The token is
            // captured here because the app clears it on logout, and the final server check still
            // needs it.
            MCApplication.getInstance().loginWithPassword(app, user);
            StandIn.idleUntil(() -> MCApplication.getInstance().isTokenValid());
            String token = MCApplication.getInstance().getLoginUser().getToken();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // The mine-tab intent goes to the running MainActivity as a new intent rather than
            // starting a second instance; the test then waits for the first user's name to appear.
            main.newIntent(MainActivity.getMineIntent(main.get()));
            StandIn.idleUntil(() -> "足球小将".equals(mineName(main)));

            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            // The confirm button on SettingActivity is the logout action. Idling the main looper
            // runs its posted work before the token and the saved login user are checked.
            setting.findViewById(R.id.common_confirm_tv).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(MCApplication.getInstance().isTokenValid());
            assertNull(AppPrefs.getLoginUser(app));
            // Logout starts an activity, and feeding that intent back into MainActivity is what
            // selects the square tab asserted next.
            main.newIntent(shadowOf(main.get()).getNextStartedActivity());
            assertTrue(main.get().findViewById(R.id.main_tab_square_textview).isSelected());
            // The server forgets the token asynchronously, so the test polls until the old token
            // draws the 401 answer.
            StandIn.idleUntil(() -> !serverKnows(server, token));

            // another user who logs in from the mine tab sees their own page
            main.get().findViewById(R.id.main_tab_mine_textview).performClick();
            // As a guest, clicking the mine tab starts LoginActivity; the login page is built from
            // that started intent, so it carries whatever extras the tab set.
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                    shadowOf(main.get()).getNextStartedActivity()).setup().get();
            ((EditText) login.findViewById(R.id.account_phone_et)).setText("13800000002");
            ((EditText) login.findViewById(R.id.account_password_et)).setText("abc12345");
            login.findViewById(R.id.common_confirm_tv).performClick();
            StandIn.idleUntil(login::isFinishing);
            ShadowLooper.idleMainLooper();
            // The intent that login left behind is delivered between pause and resume, which makes
            // the mine page load again for the second user.
            main.pause().newIntent(shadowOf(main.get()).getNextStartedActivity()).resume();
            StandIn.idleUntil(() -> "绿茵老李".equals(mineName(main)));
        } finally {
            server.stop();
        }
    }
}
