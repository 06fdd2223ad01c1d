/*
 * Parser for replies that carry only text. Because no dataKey is set, JsonResponse hands it the
 * whole envelope, and extractMessage returns the first string found among message, data, result,
 * msg and success. For {"code":200,"data":"ok"} it returns "ok", because message is absent.
 */
package com.alratra.mc.android.net;

import android.text.TextUtils;

import com.google.gson.JsonElement;

public class MessageParser extends JsonResponse<String> {

    public MessageParser() {
    }

    /**
     * Returns a primitive's own text or the named member of an object. Missing members, JSON null
     * members, nested objects and roots of any other kind give null, because the access failures
     * are swallowed.
     */
    public static String getStringField(JsonElement root, String key) {
        String value = null;
        if (root != null) {
            if (root.isJsonPrimitive()) {
                value = root.getAsString();
            } else if (root.isJsonObject()) {
                try {
                    JsonElement elmt = root.getAsJsonObject().get(key);
                    if (elmt != null) {
                        value = elmt.getAsString();
                    }
                } catch (Exception e) {
                }
            }
        }

        return value;
    }

    public static String extractMessage(JsonElement root) {
        String msg = getStringField(root, "message");
        if (msg == null) {
            msg = getStringField(root, "data");
        }
        if (msg == null) {
            msg = getStringField(root, "result");
        }
        if (msg == null) {
            msg = getStringField(root, "msg");
        }
        if (msg == null) {
            msg = getStringField(root, "success");
        }
        return msg;
    }

    @Override
    public String parseElement(JsonElement root) {
        return parseString(root);
    }

    /**
     * The dataKey branch is reached only by subclasses that set the protected field, since this
     * constructor leaves it null.
     */
    public String parseString(JsonElement root) {
        if (TextUtils.isEmpty(dataKey)) {
            return extractMessage(root);
        } else {
            return getStringField(root, dataKey);
        }
    }
}
