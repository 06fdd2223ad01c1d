/*
 * Base HTTP client for the app's API calls. Its constructor installs one RequestCallback that does
 * two jobs: before each request it copies NetConfig's common values into headers, and after each
 * request it turns the response's error kind into a toast and logs the error details. Subclasses
 * build requests through createRequest, which makes relative paths absolute against the configured
 * server and can attach a NetworkErrorDialog. Server-side failures arrive as ApiException and are
 * mapped to text by resolveErrorMessage, which honours per-request custom and ignored codes stored
 * as request extras. buildRequest prepares upload requests separately and sends the same common
 * values as parameters.
 */
package com.alratra.mc.android.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.common.lib.cache.UploadRequest;
import com.common.lib.callback.BaseNet;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.RequestCallback;
import com.common.lib.util.Logger;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;

import java.util.List;
import java.util.Map;

public class ApiRequest extends BaseNet {

    private Toast toast;
    private View.OnClickListener retryListener;

    public ApiRequest(Context context) {
        super(context);

        setListener(new RequestCallback() {
            @Override
            public void onStart(NetRequest<?> request) {
                // The common values (timestamp, sign and an optional token) are rebuilt for each
                // request, so every call carries a fresh timestamp and signature.
                for (Map.Entry<String, String> item : NetConfig.buildCommonParams(context).entrySet()) {
                    request.addHeader(item.getKey(), item.getValue());
                }
                // 1000L * 60 * 60 * 24 * 30 = 2,592,000,000 ms, which is thirty days. The L suffix
                // keeps the product in long arithmetic, because it exceeds Integer.MAX_VALUE.
                request.setTimeout(1000L * 60 * 60 * 24 * 30);
            }

            @Override
            public void onFinish(NetRequest<?> request, NetResponse<?> response) {
                // One Toast is created lazily and reused, so a new hint replaces the text of the
                // toast on screen instead of stacking another one.
                if (toast == null) {
                    toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
                }

                CharSequence hint = "";
                // The branches are tested in this order, and only the first match sets the hint.
                // An ignorable response must carry an ApiException as its error, because it is
                // cast without a check.
                if (response.isIgnorable()) {
                    ApiException apiexception = (ApiException) response.getError();
                    hint = resolveErrorMessage(request, apiexception);
                } else if (response.isNoConnection()) {
                    hint = "网络连接失败，请检查网络";
                } else if (response.isServerError()) {
                    hint = "服务器繁忙，请稍后重试";
                } else if (response.isNetworkError()) {
                    hint = "网络错误，请稍后重试";
                } else if (response.isTimeoutError()) {
                    hint = "网络请求超时，请稍后重试" ;
                    onRequestFailed(response);
                } else if (response.isParseError()) {
                    hint = "数据解析失败";
                    onRequestFailed(response);
                } else {
                    // Any other error kind shows the response's own error message.
                    hint = hint + response.getErrorMessage();
                }

                // No toast is shown when the request is flagged response-cached (logout sets this
                // flag) or when the hint is null or empty. The null case is how codes listed as
                // ignored stay silent.
                if (!request.getResponseCached() && !TextUtils.isEmpty(hint)) {
                    toast.setText(hint);
                    toast.show();
                }

                // Logging is independent of the toast: every error is logged. For Volley errors
                // the exception message and the raw response body are logged as well; the body is
                // decoded with the platform default charset.
                if (response.hasError()) {
                    Logger.warn("NetRequestError", response.getErrorMessage());
                    if (response.getError() instanceof VolleyError) {
                        VolleyError volleyError = (VolleyError) response.getError();
                        if (volleyError.getMessage() != null) {
                            Logger.warn("NetRequestError", volleyError.getMessage());
                        }
                        if (volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                            Logger.warn("NetRequestError", new String(volleyError.networkResponse.data));
                        }
                    }
                }
            }
        });
    }

    public static UploadRequest buildRequest(Context context, String url, UploadRequest.UploadCallback callback) {
        UploadRequest request = new UploadRequest(url, callback);
        for (Map.Entry<String, String> item : NetConfig.buildCommonParams(context).entrySet()) {
            request.addParam(item.getKey(), item.getValue());
        }
        // The connect timeout of 60000 ms is one minute. The read timeout of 10 * 60 * 1000 =
        // 600000 ms is ten minutes.
        request.setConnectTimeout(60000);
        request.setReadTimeout(10 * 60 * 1000);
        return request;
    }

    /**
     * Custom codes are checked first: with custom extras {401: "X"}, a 401 returns "X" and does
     * not start the login flow. Otherwise, unless the code is listed as ignored, 401 starts the
     * login flow and returns the server message, 400 returns the general_nomore string, and any
     * other code returns the server message. An ignored code returns null.
     */
    private CharSequence resolveErrorMessage(NetRequest<?> request, ApiException exception) {
        final int code = exception.getCode();

        Object extraCodes = request.getExtra("extra_key_custom_codes");
        // Both extras are cast unchecked, so a value of another type stored under these keys fails
        // with ClassCastException.
        SparseArray<CharSequence> customCodes = extraCodes != null ? (SparseArray<CharSequence>) extraCodes : null;
        if (customCodes != null && customCodes.indexOfKey(code) >= 0) {
            return customCodes.get(code);
        }

        Object ignoreObj = request.getExtra("extra_key_ignore_codes");
        List<Integer> ignoreCodes = ignoreObj != null ? (List<Integer>) ignoreObj : null;
        if (ignoreCodes == null || ignoreCodes.isEmpty() || !ignoreCodes.contains(Integer.valueOf(code))) {
            final Context context = getContext();
            String errmsg = exception.getErrorMessage();
            if (code == 401) {
                MCApplication.getInstance().login(context, null);
            } else if (code == 400) {
                errmsg = getContext().getString(R.string.general_nomore);
            }

            return errmsg;
        }

        return null;
    }

    public static final String getServerUrl(Context context) {
        return NetConfig.getBaseDomain(context);
    }

    private void onRequestFailed(NetResponse<?> response) {
    }

    @Override
    protected <T> NetRequest<T> createRequest(int method, String url, Callback<T> callback) {
        // The scheme test ignores case. A relative path gets the base URL and exactly one joining
        // slash, so "user" and "/user" both become base + "/user". Null or empty URLs pass through
        // unchanged.
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://")) {
            url = getBaseUrl() + (url.startsWith("/") ? "" : "/") + url;
        }

        NetRequest<T> request = super.createRequest(method, url, callback);
        // A pending retry listener applies to the next created request only. It is bound through a
        // fresh NetworkErrorDialog and then cleared.
        if (retryListener != null) {
            new NetworkErrorDialog(getContext()).bindRequest(request).setClickListener(retryListener);
            retryListener = null;
        }
        return request;
    }

    /**
     * The base URL is resolved on every call, so a changed environment or a newly saved server
     * address applies to the next request.
     */
    protected final String getBaseUrl() {
        return getServerUrl(getContext());
    }
}
