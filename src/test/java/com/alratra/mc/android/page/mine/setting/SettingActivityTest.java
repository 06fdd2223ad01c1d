package com.alratra.mc.android.page.mine.setting;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.page.MainActivity;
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

    private static boolean serverKnows(StubServer server, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/mendez_home/index").openConnection();
        connection.setRequestProperty("token", token);
        try (InputStream in = connection.getInputStream()) {
            return !new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"code\":401");
        }
    }

    @Test
    public void logoutEndsTheSessionAndShowsTheSquare() throws Exception {
        StubServer server = StandIn.start();
        try {
            Context app = RuntimeEnvironment.getApplication();
            LoginUser user = new LoginUser();
            user.setUsername("13800000003");
            user.setPassword("abc12345");
            MCApplication.getInstance().loginWithPassword(app, user);
            StandIn.idleUntil(() -> MCApplication.getInstance().isTokenValid());
            String token = MCApplication.getInstance().getLoginUser().getToken();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.newIntent(MainActivity.getMineIntent(main.get()));

            SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
            setting.findViewById(R.id.common_confirm_tv).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(MCApplication.getInstance().isTokenValid());
            assertNull(AppPrefs.getLoginUser(app));
            main.newIntent(shadowOf(main.get()).getNextStartedActivity());
            assertTrue(main.get().findViewById(R.id.main_tab_square_textview).isSelected());
            StandIn.idleUntil(() -> !serverKnows(server, token));
        } finally {
            server.stop();
        }
    }
}
