/*
 * Base for the football-plugin tests. Before each test it clears FbAccount's static instance and
 * starts the server from StandIn.start. Afterwards it tears down MainActivity, if one was built,
 * and stops that server. Subclasses call login, which goes through MendezApi and MCApplication,
 * and openGameTab, which shows PlayerMainFragment. The view and text helpers read from tab, so
 * they need openGameTab first. Waits go through StandIn.idleUntil with conditions on views, toasts
 * or started intents.
 */
package com.lorvenia.footballplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.MainActivity;
import com.alratra.mc.stubserver.StubServer;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Shared setup: the stand-in, the app's MainActivity hosting the game tab, the app's login. */
public abstract class GameHost {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected StubServer server;
    protected ActivityController<MainActivity> main;
    protected PlayerMainFragment tab;

    @Before
    public void startServer() throws Exception {
        // the game account is process-wide: each test starts without one, as a fresh app does
        Field instance = FbAccount.class.getDeclaredField("instance");
        // set(null, null) works because the field is static. setAccessible allows the write
        // whatever its access modifier.
        instance.setAccessible(true);
        instance.set(null, null);
        server = StandIn.start();
    }

    @After
    public void stopServer() {
        // main is built only by openGameTab, so tests that never open the tab have nothing to
        // destroy. The server is stopped either way.
        if (main != null) {
            main.pause().stop().destroy();
        }
        server.stop();
    }

    /** Logs in through the app's API and MCApplication, which broadcasts the login. */
    protected void login(String mobile) throws Exception {
        // A final list because the anonymous callback cannot assign a local. idleUntil polls it
        // until the response arrives.
        final List<LoginUser> users = new ArrayList<>();
        new MendezApi(app).login(mobile, "d6b0ab7f1c8ab8f514db9a6d85de160a", new SimpleCallback<LoginUser>() {
            @Override
            public void onResult(NetResponse<LoginUser> response) {
                users.add(response.getData());
            }
        });
        StandIn.idleUntil(() -> !users.isEmpty());
        // Only the first response is used. Idling the main looper afterwards runs what the app's
        // login posted before the method returns.
        MCApplication.getInstance().login(app, users.get(0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected void openGameTab() {
        // MainActivity is built once per test. A second call reuses it and only taps the game tab
        // again.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup();
        }
        main.get().findViewById(com.alratra.mc.android.R.id.main_tab_game_textview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // tab is reassigned on every call, so it refers to whatever fragment holds the class-name
        // tag after this tap.
        tab = (PlayerMainFragment) main.get().getSupportFragmentManager().findFragmentByTag(PlayerMainFragment.class.getName());
    }

    protected View view(int id) {
        return tab.getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The text of the plugin's own toast (FootballUtil.showToast), null for another toast. */
    protected static String gameToast() {
        Toast toast = ShadowToast.getLatestToast();
        // No toast yet, or a toast with no custom view, gives null rather than an exception.
        View view = toast == null ? null : toast.getView();
        return view == null ? null : ((TextView) view.findViewById(R.id.viewTextToast)).getText().toString();
    }

    protected void waitForCard(String name) throws Exception {
        // Polls until the card's name matches. text reads through tab, so openGameTab must have
        // run first.
        StandIn.idleUntil(() -> name.equals(text(R.id.playerName)));
    }

    /** The next activity started of that class (earlier ones, e.g. the mine tab after login, are skipped). */
    protected Intent started(Class<?> activity) throws Exception {
        final Intent[] found = new Intent[1];
        StandIn.idleUntil(() -> {
            // Takes started intents one at a time and stops at the first of the wanted class.
            // Intents taken before the match are consumed and are not seen by later calls.
            for (Intent i = shadowOf(app).getNextStartedActivity(); i != null && found[0] == null; i = shadowOf(app).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
