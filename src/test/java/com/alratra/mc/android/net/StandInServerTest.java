/*
 * Checks two network paths against StubServer: a square-index request answered by the server
 * StandIn starts, and a request URL built from a secure server address saved in the AppConfig
 * preferences. The second test needs no answer; it reads the built URL from ShadowLog.
 */
package com.alratra.mc.android.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alratra.mc.android.StandIn;
import com.alratra.mc.android.bean.SquareData;
import com.alratra.mc.stubserver.StubServer;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Test
    public void squareIndexComesFromTheServerTheSettingNames() throws Exception {
        StubServer server = StandIn.start();
        try {
            // The callback fills this list, and the assertions read index 0 only after idleUntil
            // sees an entry.
            final List<SquareData> answers = new ArrayList<>();
            new PlayerApi(RuntimeEnvironment.getApplication()).getSquareIndex(false, 10, 0, new SimpleCallback<SquareData>() {
                @Override
                public void onResult(NetResponse<SquareData> response) {
                    answers.add(response.getData());
                }
            });
            StandIn.idleUntil(() -> !answers.isEmpty());

            assertEquals(10, answers.get(0).getPlayerList().size());
            assertEquals("梅西", answers.get(0).getPlayerList().get(0).getName());
        } finally {
            // Stopped in finally so a failed assertion still stops the server.
            server.stop();
        }
    }

    @Test
    public void aSecureServerAddressGoesOutAsItIs() {
        // commit writes synchronously, so the address is stored before getHome reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
                .putString("ServerAddress", "https://127.0.0.1:1").commit();
        new MendezApi(RuntimeEnvironment.getApplication()).getHome(null);
        // The address must come out unchanged, scheme and port kept, followed by the request path;
        // only the start of the log line is matched.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("url: https://127.0.0.1:1/mendez_home/index")));
    }
}
