/*
 * Carries the numeric code and message of a server reply whose code is not 200. toString yields
 * only the message, so logging or concatenation shows just that text.
 */
package com.alratra.mc.android.net;

import com.common.lib.callback.QuietError;

public class ApiException extends QuietError {

    private int code;
    private String message;

    public ApiException(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
