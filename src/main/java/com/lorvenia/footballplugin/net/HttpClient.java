/*
 * Runs each HttpRequest on a shared daemon thread pool and posts the outcome to the main looper.
 * open joins the static base URL and the path, then puts the encoded params in the query for GET
 * or in a form body for POST. send reads the reply through read, parses the JSON envelope and
 * picks onSuccess or onFailure.
 */
package com.lorvenia.footballplugin.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Sends HttpRequests to the game server off the UI thread and calls the callback on the UI
 * thread. The server answers {"code":200,"message":"…","data":…}; any other code, an HTTP status
 * other than 200 or a failed connection goes to onFailure.
 */
public class HttpClient {

    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NETWORK_ERROR = -1;

    private static final int TIMEOUT_MS = 20000;

    private static String baseUrl = "";

    /**
     * Cached pool: idle threads are reused and new ones are added when all are busy; as daemons
     * they do not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "FbHttpClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * The server the paths are joined to, e.g. "http://host:port" (a trailing slash is dropped).
     */
    public static void setBaseUrl(String url) {
        baseUrl = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public void send(final HttpRequest request, final ResponseCallback callback) {
        // The handler is bound to the main looper, so callbacks run on the UI thread whatever
        // thread calls send.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // These failure defaults reach the callback whenever an exception is thrown before
                // code is reassigned.
                int code = CODE_NETWORK_ERROR;
                String message = "网络连接失败,请稍后重试";
                JsonElement data = null;
                try {
                    HttpURLConnection connection = open(request);
                    try {
                        int status = connection.getResponseCode();
                        if (status != HttpURLConnection.HTTP_OK) {
                            // A non-200 HTTP status becomes the code, with the default message and
                            // no data.
                            code = status;
                        } else {
                            JsonObject body = JsonParser.parseString(read(connection.getInputStream())).getAsJsonObject();
                            // The body must be a JSON object with a numeric code, or an exception
                            // keeps the defaults. A missing or non-primitive message gives null.
                            code = body.getAsJsonPrimitive("code").getAsInt();
                            JsonElement messageElement = body.get("message");
                            message = messageElement != null && messageElement.isJsonPrimitive() ? messageElement.getAsString() : null;
                            data = body.get("data");
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    Log.d("HttpClient", "send " + request.path + " failed: " + e);
                }

                final int resultCode = code;
                final String resultMessage = message;
                final JsonElement resultData = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        // Only server code 200 counts as success; a missing data field gives null.
                        if (resultCode == CODE_SUCCESS) {
                            callback.onSuccess(resultData);
                        } else {
                            callback.onFailure(resultCode, resultMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * GET puts the params in the query, after "&" when the path already has one; POST sends them
     * as a form.
     */
    HttpURLConnection open(HttpRequest request) throws Exception {
        String query = encode(request.params);
        String url = baseUrl + request.path;
        // The path "/list?page=1" with params {size: 20} gives "/list?page=1&size=20". The "?"
        // check covers the base URL too.
        if (request.method == HttpRequest.HttpMethod.GET && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (request.method == HttpRequest.HttpMethod.POST) {
            byte[] form = query.getBytes("UTF-8");
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The length is the UTF-8 byte count, which equals the character count here because
            // URLEncoder output is ASCII.
            connection.setFixedLengthStreamingMode(form.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(form);
            } finally {
                out.close();
            }
        }
        return connection;
    }

    static String encode(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are URL-encoded as UTF-8, with spaces as '+'. A null value leaves
            // "key=", and pairs follow the map's iteration order.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (entry.getValue() != null) {
                builder.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }

    static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Decoding only after all bytes are collected keeps a multi-byte character that is
            // split across two reads intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
