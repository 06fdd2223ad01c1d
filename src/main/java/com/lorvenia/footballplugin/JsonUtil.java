package com.lorvenia.footballplugin;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

public class JsonUtil {

    private static final Gson gson = new Gson();

    /**
     * Null for a missing element or one that does not fit the class.
     */
    public static <T> T fromJson(JsonElement json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            Log.d("JsonUtil", "fromJson " + classOfT.getSimpleName() + ": " + e.getMessage());
            return null;
        }
    }
}
