package com.lorvenia.footballplugin.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

/**
 * Answer of one HttpClient request, called on the UI thread. onSuccess gets the "data" part of
 * the server's answer. Every failure goes to onFailure, which hands it on to onError, so an
 * override of either one sees it.
 */
public class ResponseCallback {

    protected Gson gson = new Gson();

    protected void onSuccess(JsonElement data) {
    }

    protected void onFailure(int code, String info) {
        onError(code, info);
    }

    protected void onError(int status, String msg) {
        Log.d("ResponseCallback", "onError: " + status + " " + msg);
    }
}
