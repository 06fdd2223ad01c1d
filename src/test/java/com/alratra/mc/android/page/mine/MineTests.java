/*
 * startLoggedIn starts a StubServer before logging in, so the login request reaches that server,
 * and logIn returns only once the app reports a valid token. The text helpers read a TextView's
 * text by id from an activity's decor view or from any root view.
 */
package com.alratra.mc.android.page.mine;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the mine-area tests: the stand-in with a user logged in the app's way. */
public final class MineTests {

    private MineTests() {
    }

    public static StubServer startLoggedIn(String mobile) throws Exception {
        StubServer server = StandIn.start();
        logIn(mobile, "abc12345");
        return server;
    }

    public static void logIn(String mobile, String password) throws Exception {
        LoginUser user = new LoginUser();
        user.setUsername(mobile);
        user.setPassword(password);
        MCApplication.getInstance().loginWithPassword(RuntimeEnvironment.getApplication(), user);
        // loginWithPassword does not wait for the answer, so token validity is polled with
        // idleUntil.
        StandIn.idleUntil(() -> MCApplication.getInstance().isTokenValid());
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        // The cast fails if the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
