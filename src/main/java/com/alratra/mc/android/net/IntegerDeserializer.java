/*
 * Gson deserializer for int and Integer. It first reads the value directly; on
 * NumberFormatException it retries with the commas stripped, so "1,000" becomes 1000. An empty or
 * still invalid string ends in a JsonParseException that wraps the first error. Exceptions other
 * than NumberFormatException from getAsInt are not caught.
 */
package com.alratra.mc.android.net;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class IntegerDeserializer implements JsonDeserializer<Integer> {

    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        try {
            return json.getAsInt();
        } catch (NumberFormatException e) {
            // maybe the server returns a number with thousands separators such as "1,000"
            // which JsonElement will never parse
            try {
                String strVal = json.getAsString();
                if (!TextUtils.isEmpty(strVal)) {
                    return Integer.parseInt(strVal.replaceAll(",", ""));
                }
            } catch (Exception e2) {
            }
            throw new JsonParseException(e);
        }
    }
}
