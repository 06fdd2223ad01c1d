package com.common.lib.util;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Wraps the page's own client as the handler of a MultiWebViewClient. While a page is loading, a
 * client that implements BodyLengthListener is asked every second to have the page report its body
 * length, so a page whose slow resources hold back onPageFinished can still be shown once it has
 * content. The load stays pending until it finishes, fails or is reset.
 */
public class ReportingWebViewClient extends MultiWebViewClient {

    public interface BodyLengthListener {
        void requestBodyLength(long requestId);
    }

    private static final long REQUEST_INTERVAL = 1000;

    private WebView webView;
    private volatile boolean pending;
    private long requestId;

    public ReportingWebViewClient(WebView webView, final WebViewClient client) {
        this.webView = webView;
        this.handler = new HandledWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                reset();
                pending = true;
                if (client instanceof BodyLengthListener) {
                    scheduleRequest((BodyLengthListener) client, requestId);
                }
                client.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                reset();
                client.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                reset();
                client.onReceivedError(view, errorCode, description, failingUrl);
            }
        };
    }

    private void scheduleRequest(final BodyLengthListener listener, final long id) {
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A newer load or a reset changes requestId and ends this chain.
                if (pending && requestId == id) {
                    listener.requestBodyLength(id);
                    scheduleRequest(listener, id);
                }
            }
        }, REQUEST_INTERVAL);
    }

    public boolean isPending() {
        return pending;
    }

    public void reset() {
        pending = false;
        requestId++;
    }
}
