package com.alratra.mc.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.bean.LoginUser;

/**
 * 应用程序配置管理
 */
public class AppPrefs {
    /**
     * 用户
     */
    private static final String KEY_LOGIN_USER = "key_login_user";
    /**
     * 引导页版本
     */
    private static final String KEY_GUIDE_VERSION = "key_guide_version";



    /**
     * 默认配置
     *
     * @param context context
     * @return {@link SharedPreferences}
     */
    public static SharedPreferences getDefaultPrefs(Context context) {
        // prefsName is null and not user-scoped, so this always opens "preferences0".
        return getUserPrefs(context, null, false);
    }

    /**
     * 用户配置
     *
     * @param context     context
     * @param prefsName   配置名称
     * @param userScoped  用户作用域
     * @return {@link SharedPreferences}
     */
    public static SharedPreferences getUserPrefs(Context context, String prefsName, boolean userScoped) {
        return openPrefs(context, prefsName, userScoped, Context.MODE_PRIVATE);
    }

    /**
     * 打开配置
     *
     * @param context     context
     * @param prefsName   配置名称
     * @param userScoped  用户作用域
     * @param mode        模式
     * @return {@link SharedPreferences}
     */
    public static SharedPreferences openPrefs(Context context, String prefsName, boolean userScoped, int mode) {
        // uid stays 0 when not user-scoped or when reading the login user throws. Either way the
        // file is "preferences0".
        int uid = 0;
        if (userScoped) {
            try {
                uid = MCApplication.getInstance().getLoginUser().getUid();
            } catch (Exception ignore) {
            }
        }
        // An explicit prefsName ignores userScoped. Otherwise uid 42 gives "preferences42".
        return context.getSharedPreferences(prefsName == null ?
                ("preferences" + uid) : prefsName, mode);
    }

    /***
     * 保存引导页版本
     *
     * @param context      上下文
     * @param guideVersion 引导页版本
     */
    public static void saveGuideVersion(Context context, int guideVersion) {
        // commit writes synchronously before returning.
        getDefaultPrefs(context).edit()
                .putInt(KEY_GUIDE_VERSION, guideVersion)
                .commit();
    }

    /**
     * 保存登录用户信息
     *
     * @param context   上下文
     * @param loginUser 登录用户信息
     */
    public static void saveLoginUser(Context context, LoginUser loginUser) {
        SharedPreferences preferences = getDefaultPrefs(context);
        Gson gson = new Gson();
        String json = gson.toJson(loginUser);
        // The user is stored as Gson JSON under KEY_LOGIN_USER in the default file.
        preferences.edit().putString(KEY_LOGIN_USER, json).commit();
    }

    /**
     * 保存字符串
     *
     * @param context 上下文
     * @param key     键
     * @param value   值
     * @return 是否成功
     */
    public static boolean saveString(Context context, String key, String value) {
        SharedPreferences preferences = getDefaultPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * 获取引导页版本
     *
     * @param context 上下文
     * @return 引导页版本
     */
    public static int getGuideVersion(Context context) {
        SharedPreferences preferences = getDefaultPrefs(context);
        // Returns 0 when no guide version has been saved.
        return preferences.getInt(KEY_GUIDE_VERSION, 0);
    }

    /**
     * 根据键获取字符串值
     *
     * @param context 上下文
     * @param key     键
     * @return 值
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getDefaultPrefs(context);
        return preferences.getString(key, defaultValue);
    }

    /**
     * 获取登陆用户信息
     *
     * @param context  上下文
     * @return 登陆用户信息
     */
    public static LoginUser getLoginUser(Context context) {
        SharedPreferences preferences = getDefaultPrefs(context);
        // A missing value gives null JSON, which Gson turns into a null user.
        String json = preferences.getString(KEY_LOGIN_USER, null);
        LoginUser loginUser;
        try {
            Gson gson = new Gson();
            // Malformed JSON is caught and returns null instead of throwing.
            loginUser = gson.fromJson(json, LoginUser.class);
        } catch (Exception e) {
            loginUser = null;
        }
        return loginUser;
    }
}
