package com.alratra.mc.android.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alratra.mc.android.bean.SquareData;
import com.alratra.mc.stubserver.StubServer;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    @Test
    public void squareIndexComesFromTheServerTheSettingNames() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            Context context = RuntimeEnvironment.getApplication();
            context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit()
                    .putString("ServerAddress", server.baseUrl()).commit();

            final List<NetResponse<SquareData>> responses = new ArrayList<>();
            new PlayerApi(context).getSquareIndex(false, 10, 0, new SimpleCallback<SquareData>() {
                @Override
                public void onResult(NetResponse<SquareData> response) {
                    responses.add(response);
                }
            });
            for (int i = 0; i < 200 && responses.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }

            SquareData data = responses.get(0).getData();
            assertEquals(10, data.getPlayerList().size());
            assertEquals("梅西", data.getPlayerList().get(0).getName());
        } finally {
            server.stop();
        }
    }
}
