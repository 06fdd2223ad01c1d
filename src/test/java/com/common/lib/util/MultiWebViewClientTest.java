/*
 * Checks that a MultiWebViewClient made with the no-argument constructor still forwards page
 * events to clients added later: calling its onPageStarted must reach the added client's override
 * with the same URL.
 */
package com.common.lib.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MultiWebViewClientTest {

    /** A plain instance, set up only through addClient, hands each page event to its clients. */
    @Test
    public void plainInstanceHandsEventsToAddedClients() {
        final List<String> started = new ArrayList<>();
        MultiWebViewClient client = new MultiWebViewClient();
        client.addClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                started.add(url);
            }
        });
        // A null WebView and favicon are enough because the added client reads only the URL.
        client.onPageStarted(null, "http://localhost/post", null);
        assertEquals(Collections.singletonList("http://localhost/post"), started);
    }
}
