/*
 * Wraps one Volley string request with its parameters, headers, parser and callbacks.
 * BaseNet.createRequest builds it. Callers add params and headers, then call execute. Execute
 * builds the url and either queues a StringCacheRequest or, in mock mode, reads an asset file
 * after a delay. Results pass through handleResponse, which runs the parser and reports onSuccess,
 * or through handleError, which tells the RequestCallback listener and reports onFailure. Both
 * callbacks are skipped once canceled is true.
 */
package com.common.lib.callback;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.common.lib.net.request.StringCacheRequest;
import com.common.lib.util.IoUtils;
import com.common.lib.util.Logger;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class NetRequest<T> {
    /**
     * Incremented under the class lock, so ids are unique per process: the first request is 1, the
     * next 2.
     */
    private static int sequence = 0;
    private int method;
    private String url;
    private HashMap<String, String> headers;
    private HashMap<String, String> params;
    private Callback<T> callback;
    private HashMap<String, Object> extras = new HashMap<String, Object>();
    private Handler handler; // 用于mock数据
    private StringCacheRequest request;
    /**
     * Also controls caching: execute passes it to setShouldCache.
     */
    private boolean encodeParams = false;
    /**
     * Passed as the soft TTL and maxAge as the hard TTL of the request's cache entry.
     */
    private long timeout = 0;
    private long maxAge = 0;
    private Object tag;

    private String assetPath;

    private RequestQueue queue;
    private volatile boolean canceled = false;
    private int requestId;

    private boolean responseCached = false;

    private WeakReference<Context> contextRef;
    private RequestCallback listener;

    // 超时时间是20秒,出错后不重试
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(20 * 1000, 0, 0);

    private boolean mockMode = false;

    static {
        HttpURLConnection.setDefaultAllowUserInteraction(false);
    }

    NetRequest(int method, String url, RequestQueue queue,
            Callback<T> callback, RequestCallback listener, Context ctx) {
        this.method = method;
        this.url = url;
        this.queue = queue;
        this.callback = callback;
        this.listener = listener;
        headers = new HashMap<String, String>();

        contextRef = new WeakReference<Context>(ctx);
        // The lock keeps two threads from getting the same id.
        synchronized (NetRequest.class) {
            requestId = ++sequence;
        }
    }

    /**
     * The listener's onFinish runs even when canceled; only the callback checks the flag. notified
     * is copied from whether caching is enabled on the request.
     */
    private void handleError(NetResponse<T> response) {
        Logger.debug("NetResponse#" + requestId,
                "server error: " + response.getErrorMessage());
        if (listener != null) {
            listener.onFinish(this, response);
        }
        if (callback != null && !canceled) {
            if (request != null) {
                response.setNotified(request.isCacheEnabled());
            }
            callback.onFailure(response);
        }
    }

    /**
     * The raw body is stored first, so a parse failure still carries it to onFailure.
     */
    private void handleResponse(String s, Parser<T> parser,
            NetResponse<T> response) {
        
        Logger.debug("NetResponse#" + requestId, "response: " + s);
        
        response.setBody(s);

        // With a null parser, data stays null and onSuccess gets only the body.
        if (parser != null) {
            T data;
            try {
                data = parser.parse(s);
                response.setData(data);
            } catch (Exception e) {
                // 日志级别足够时输出异常堆栈信息,QuietError除外
                if (Logger.getEnabledLevels() >= Logger.FLAG_WARN
                        && !(e instanceof QuietError)) {
                    e.printStackTrace();
                }
                response.setError(e);
                handleError(response);
                return;
            }
        }

        if (callback != null && !canceled) {
            callback.onSuccess(response);
        }
    }

    /**
     * Handler() binds to the calling thread's Looper, so the mock result is delivered on that
     * thread 1000 ms later.
     */
    private NetRequest<T> mockRequest(final Parser<T> parser) {
        if (handler == null) {
            handler = new Handler();
        }
        notifyBefore();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.debug("NetRequest#" + requestId, "start mock "
                        + assetPath);
                final NetResponse<T> response = new NetResponse<T>();
                String body = null;
                InputStream in = null;
                try {
                    in = contextRef.get().getAssets().open(assetPath);
                    body = IoUtils.readString(in);
                } catch (Exception e) {
                    response.setError(e);
                } finally {
                    IoUtils.closeQuietly(in);
                }
                // A failed asset read, such as a missing file, reports onFailure and skips
                // parsing.
                if (response.hasError()) {
                    handleError(response);
                } else {
                    handleResponse(body, parser, response);
                }
            }
        }, 1000);
        return this;
    }

    private void notifyBefore() {
        if (listener != null) {
            listener.onStart(this);
        }
    }

    /**
     * 获取完整的url地址,GET请求会将参数拼接在url地址后
     *
     * @return 包含参数，编码后的请求地址
     */
    private String buildUrl() {
        // Params are encoded when the request is a GET or encodeParams is set. For example, url
        // "/p" with params {a: "x y"} gives "/p?&a=x+y", because each pair is prefixed with '&'.
        // Order follows HashMap iteration. A "?" is added to the url field itself when it is
        // missing.
        final String result;
        // method为0时是GET请求
        if (params != null && (encodeParams || method == Request.Method.GET)) {
            if (!url.contains("?")) {
                url += "?";
            }
            StringBuilder encodedParams = new StringBuilder(url);
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append('&');
                    encodedParams.append(URLEncoder.encode(entry.getKey(),
                            "utf8"));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(),
                            "utf8"));
                }
                result = encodedParams.toString();
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: utf8", uee);
            }
        } else {
            result = url;
        }

        return result;
    }

    /**
     * onStart fires and the url is logged before the mock check, so mock and real requests look
     * the same to the listener.
     */
    public NetRequest<T> execute(final Parser<T> parser) {
        notifyBefore();
        String url = buildUrl(); // 最终的url地址
        Logger.debug("NetRequest#" + requestId, "url: " + url + "\nheaders: "
                + headers + "\nparams: " + params);
        if (mockMode) {
            return mockRequest(parser);
        }
        // 在非mock模式下才会真正创建请求并进行相应的回调
        request = new StringCacheRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        final NetResponse<T> response = new NetResponse<T>();
                        // A cache entry on a request whose caching was turned off marks the
                        // response as cached and turns caching back on. An entry on a
                        // cache-enabled request marks it notified instead.
                        Cache.Entry entry = request.getCacheEntry();
                        // 某些情况下,会将请求缓存设置为false
                        if (entry != null && !request.isCacheEnabled()) {
                            response.setCached(true);
                            request.setCacheEnabled(true);
                        } else if (entry != null) {
                            response.setNotified(true);
                        }
                        handleResponse(s, parser, response);
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    NetResponse<T> response = new NetResponse<T>();
                    response.setError(volleyError);
                    try {
                        // networkResponse is null for errors with no HTTP reply, such as timeouts;
                        // the exception is swallowed and body stays null.
                        response.setBody(new String(volleyError.networkResponse.data));
                    } catch (Exception e) {
                    }
                    handleError(response);
                }
            });
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // 3.0之前才会执行,GET请求也不需要处理
            if (method == Request.Method.POST && params == null) { // method为1时是POST请求
                // Only on versions below Honeycomb: a POST with no params gets an explicit zero
                // Content-length header.
                headers.put("Content-length", "0");
            }
        }
        // tag用于批量取消请求
        if (tag != null) {
            // A tag set here replaces any tag the request had; BaseNet uses tags to cancel
            // requests in bulk.
            request.setTag(tag);
        }

        request.setRetryPolicy(retryPolicy);
        request.setHeaders(headers);
        request.setParams(params);
        // Only requests that encode params into the url are cached by the queue.
        request.setShouldCache(encodeParams);
        request.setSoftTtl(timeout);
        request.setTtl(maxAge);
        queue.add(request);
        return this;
    }

    public Callback<T> getCallback() {
        return callback;
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    /**
     * 重新设置回调callback
     */
    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    void setTag(Object tag) {
        this.tag = tag;
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void addParam(String key, String value) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        // A null value is sent as an empty string, so "k" becomes "k=" in the url.
        if (value == null) {
            value = "";
        }
        params.put(key, value);
    }

    /**
     * POST请求默认不编码参数,如果设置为true，则会将参数编码后附加到url之后
     */
    public void setEncodeParams(boolean encode) {
        encodeParams = encode;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setResponseCached(boolean cached) {
        this.responseCached = cached;
    }

    public boolean getResponseCached() {
        return responseCached;
    }
}
