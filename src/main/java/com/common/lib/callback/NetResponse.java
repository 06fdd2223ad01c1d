/*
 * Carries one request's outcome: raw body, parsed data or an error, and cache flags. The
 * package-private setters are filled by NetRequest. The is* checks classify the error by its
 * Volley or Gson type.
 */
package com.common.lib.callback;

import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.google.gson.JsonParseException;

public class NetResponse<T> {
    private T data;
    private String body;
    private Exception error;
    private boolean cached;
    private boolean notified;

    void setError(Exception me) {
        this.error = me;
    }

    public String getBody() {
        return body;
    }

    void setBody(String body) {
        this.body = body;
    }

    void setData(T data) {
        this.data = data;
    }

    void setCached(boolean c) {
        this.cached = c;
    }

    public T getData() {
        return data;
    }

    void setNotified(boolean n) {
        this.notified = n;
    }

    public boolean getCached() {
        return cached;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isServerError() {
        return hasError() && (error instanceof ServerError);
    }

    /**
     * Volley's NoConnectionError extends NetworkError, so a no-connection failure makes both this
     * and isNoConnection true.
     */
    public boolean isNetworkError() {
        return hasError() && (error instanceof com.android.volley.NetworkError);
    }

    public boolean isTimeoutError() {
        return hasError() && (error instanceof TimeoutError);
    }

    /**
     * Covers both Volley parse failures and Gson parse exceptions thrown by a Parser.
     */
    public boolean isParseError() {
        return hasError()
                && ((error instanceof ParseError) || (error instanceof JsonParseException));
    }

    /**
     * Matches QuietError, which NetRequest also keeps out of the logged stack traces.
     */
    public boolean isIgnorable() {
        return hasError() && (error instanceof QuietError);
    }

    public boolean isNoConnection() {
        return hasError() && (error instanceof NoConnectionError);
    }

    @SuppressWarnings("unchecked")
    public <E> E getError() {
        return (E) error;
    }

    public String getErrorMessage() {
        return hasError() ? error.toString() : null;
    }
}
