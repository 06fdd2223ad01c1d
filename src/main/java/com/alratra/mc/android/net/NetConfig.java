/*
 * Holds the selectable server environment and the values sent with every request. The environment
 * name is stored in the AppConfig preferences under NetEnvironment and read on each call, so a
 * switch applies to the next request. Only the text online, ignoring case, counts as online; every
 * other value uses the test settings. buildCommonParams produces the timestamp, signature, app
 * fields and token that ApiRequest sends as headers or upload parameters.
 */
package com.alratra.mc.android.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.lib.util.TextUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;

import java.util.HashMap;

public class NetConfig {

    /**
     * Index-aligned with BASE_URLS: getApiPrefix picks index 1 for online and index 0 otherwise.
     */
    public static final String[] ENVIRONMENTS = {"test", "online"};

    public static final String[] BASE_URLS = {"", ""};

    public static String getEnvironment(Context context) {
        return context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("NetEnvironment", "online");
    }

    public static void saveEnvironment(Context context, String environment) {
        SharedPreferences.Editor editor = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).edit();
        editor.putString("NetEnvironment", environment);
        // commit writes synchronously, so a read right after saving sees the new environment.
        editor.commit();
    }

    public static boolean isTestEnvironment(String env) {
        return "test".equalsIgnoreCase(env);
    }

    public static String getApiPrefix(Context context) {
        return isOnlineEnvironment(getEnvironment(context)) ? BASE_URLS[1] : BASE_URLS[0];
    }

    public static boolean isOnlineEnvironment(String env) {
        return "online".equalsIgnoreCase(env);
    }

    public static boolean isTestMode(Context context) {
        return isTestEnvironment(getEnvironment(context));
    }

    public static boolean isOnline(Context context) {
        return isOnlineEnvironment(getEnvironment(context));
    }

    public static String getBaseDomain(Context context) {
        // In the online environment, a saved ServerAddress overrides the server_address string
        // resource. Any other environment uses a fixed test domain.
        return isOnlineEnvironment(getEnvironment(context))
            ? context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE).getString("ServerAddress",
                context.getString(R.string.server_address)) : "http://testapi.example";
    }

    public static String getSignSecret(Context context) {
        return isOnlineEnvironment(getEnvironment(context)) ?
            "" : "";
    }

    public static HashMap<String, String> buildCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();

        final String timestamp = String.valueOf(System.currentTimeMillis());
        // sign is the lowercase hex digest of the millisecond timestamp concatenated with the
        // environment's secret. It is recomputed on each call together with the timestamp it
        // covers.
        final String sign = TextUtil.digestLowerHex(timestamp + getSignSecret(context));

        params.put("apptype", String.valueOf(2));
        params.put("version", String.valueOf(2000));
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        // The token is added only while the application reports it valid; otherwise requests go
        // without one.
        if (MCApplication.getInstance().isTokenValid()) {
            params.put("token", MCApplication.getInstance().getLoginUser().getToken());
        }

        return params;
    }
}
