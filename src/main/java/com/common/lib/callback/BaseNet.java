/*
 * Base for network helpers that create NetRequests on one Volley queue shared across the process.
 * Each instance keeps a context and tags its requests with that context's string form. When the
 * context is an ActivityListener.ListenerHost, its onDestroy cancels those requests. The first
 * createRequest lazily builds and starts the queue. clearCache acts on the shared disk cache only
 * once the queue exists.
 */
package com.common.lib.callback;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.common.lib.app.ActivityListener;
import com.common.lib.util.FileUtils;

import java.io.File;

public abstract class BaseNet {
    /**
     * The static fields are shared by every instance. The first obtainQueue call sets cacheDir and
     * queue.
     */
    private static File cacheDir;
    private Context context;
    private static RequestQueue queue; // only per application instance
    private static boolean restartNeeded = false;
    private RequestCallback listener;
    /**
     * Cancels this instance's requests when the hosting activity reports onDestroy, then runs the
     * base handling.
     */
    private ActivityListener activityListener = new ActivityListener() {

        @Override
        public void onDestroy() {
            cancelRequests();
            super.onDestroy();
        }
    };

    protected BaseNet(Context c) {
        context = c;
        // Other contexts get no automatic cancellation; cancelRequests must then be called by
        // hand.
        if (c instanceof ActivityListener.ListenerHost) {
            ((ActivityListener.ListenerHost) c)
                    .addListener(activityListener);
        }
    }

    public static long getCacheSize() {
        return FileUtils.getSize(cacheDir, true);
    }

    public static void clearCache() {
        if (queue != null) {
            queue.getCache().clear();
        }
    }

    private RequestQueue obtainQueue() {
        if (queue == null) {
             // The cache lives in a volley folder under the app cache directory, capped at 10 *
             // 1024 * 1024 = 10485760 bytes. The queue runs 4 network dispatcher threads.
             cacheDir = new File(context.getCacheDir(),"volley");
            HurlStack stack = new HurlStack();
            BasicNetwork network = new BasicNetwork(stack);
            queue = new RequestQueue(new DiskBasedCache(cacheDir, 10 * 1024 * 1024), network, 4);
            queue.start();
        } else if (restartNeeded) {
            restartNeeded = false;
            queue.start();
        }
        return queue;
    }

    protected final Context getContext() {
        return context;
    }

    protected <T> NetRequest<T> createRequest(int method, String url, Callback<T> callback) {
        NetRequest<T> request = new NetRequest<T>(method, url, obtainQueue(), callback, listener,
                context);
        // Tagging with context.toString() lets cancelRequests cancel every request made through
        // this context at once.
        request.setTag(context.toString());
        return request;
    }

    protected void setListener(RequestCallback listener) {
        this.listener = listener;
    }

    public final void cancelRequests() {
        if (queue != null) {
            queue.cancelAll(context.toString()); // 取消当前页面所有请求
        }
    }
}
