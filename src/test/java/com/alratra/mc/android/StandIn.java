package com.alratra.mc.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alratra.mc.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Test helper: the stand-in server on loopback, with the app's server setting pointed at it. */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() {
        StubServer server = StubServer.start(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
                .putString("ServerAddress", server.baseUrl()).commit();
        return server;
    }

    /** Runs the main looper until the condition holds (answers arrive there), for at most 10 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting on the main looper");
    }
}
