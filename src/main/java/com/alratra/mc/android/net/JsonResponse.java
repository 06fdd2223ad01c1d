/*
 * Parses the server's JSON envelope and converts its payload into the type named by the subclass's
 * type argument, which the constructor reads once. parse checks the code field and raises
 * ApiException for any value other than 200. It then picks the payload: nothing for Void, the
 * whole root when no key is set, or the member named by dataKey. parseElement does the conversion,
 * and subclasses override it to narrow the element first.
 */
package com.alratra.mc.android.net;

import android.text.TextUtils;

import com.android.volley.ParseError;
import com.common.lib.callback.Parser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A {@link Parser} implementation base on {@link Gson}. Attension: the subclass
 * must contains its type info which will be used in constructor, like:
 * <p>
 * <code>
 * public class Json1Parser extends JsonResponse&lt;Json1&gt; {}
 * </code>
 * </p>
 */
public abstract class JsonResponse<T> implements Parser<T> {

    /**
     * Fixed at construction from the generic superclass; it is never reassigned afterwards.
     */
    protected final Type dataType;
    protected String dataKey;

    public JsonResponse() {
        this(null);
    }

    public JsonResponse(String key) {
        dataKey = key;
        dataType = resolveDataType();
    }

    private Type resolveDataType() {
        Type superClass = getClass().getGenericSuperclass();

        // 检查是否是ParameterizedType的实例
        if (superClass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType type_ = (ParameterizedType) superClass;

        try {
            // Canonicalizes the type argument through Gson's internal type utility by reflection.
            // If that lookup fails, the stack trace is printed and null is returned.
            Class clazz = Class.forName("com.google.gson.internal.$Gson$Types");
            Method m = clazz.getMethod("canonicalize", Type.class);
            return (Type) m.invoke(null,
                    type_.getActualTypeArguments()[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tree types are returned as they are, without any conversion.
     */
    public T parseElement(JsonElement root) {
        if (dataType.equals(JsonElement.class) || dataType.equals(JsonObject.class)
                || dataType.equals(JsonArray.class)) {
            return (T) root;
        }

        // A new Gson is built on each call. It registers IntegerDeserializer so that int and
        // Integer fields may arrive as strings with commas.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(int.class, new IntegerDeserializer())
                .registerTypeAdapter(Integer.class, new IntegerDeserializer())
                .create();

        return gson.fromJson(root, dataType);
    }

    @Override
    public final T parse(String json) throws ParseError, ApiException {
        final JsonParser parser;
        final JsonElement root;
        final JsonObject object;

        try {
            parser = new JsonParser();
            root = parser.parse(json);

            object = root.getAsJsonObject();

            // A non-object root, or a code field that is missing or non-numeric, throws a
            // RuntimeException here, which becomes ParseError.
            final int code = object.getAsJsonPrimitive("code").getAsInt();
            if (code != 200) {
                final String message = object.getAsJsonPrimitive("message").getAsString();
                throw new ApiException(code, message);
            }
        } catch (RuntimeException e) {
            throw new ParseError(e);
        }

        // With the key "data", {"code":200,"data":{...}} converts the data object, while
        // {"code":200} raises ParseError.
        if (dataType == Void.class) {
            return null;
        } else if (TextUtils.isEmpty(dataKey)) {
            return parseElement(root);
        } else if (object.has(dataKey)) {
            return parseElement(object.get(dataKey));
        } else {
            throw new ParseError();
        }
    }
}
