/*
 * Application singleton that owns the login session, a connectivity snapshot and third-party SDK
 * setup. onCreate sets the static instance, fills ThemeColors, restores the saved LoginUser, takes
 * a first network reading and registers the receiver for later changes, then initializes the image
 * loader, JPush and Umeng analytics. login, loginWithPassword and logout change the session: each
 * updates loginUser together with AppPrefs, then sends a broadcast Intent, except that login with
 * a null user opens the login page instead. Other code reaches this state through getInstance(),
 * which returns null until onCreate has run.
 */
package com.alratra.mc.android;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jpush.android.api.JPushInterface;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.BitmapDecoder;
import com.common.lib.display.HttpDownloader;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.mine.account.LoginActivity;

/**
 * 应用程序：登录会话、网络状态和第三方SDK初始化
 */
public class MCApplication extends Application {

    private static MCApplication instance;

    private LoginUser loginUser;
    private NetworkReceiver receiver;

    public static MCApplication getInstance() {
        return instance;
    }

    /**
     * 网络状态监听
     */
    public static class NetworkReceiver extends BroadcastReceiver {
        /**
         * Last snapshot taken by update. It is null before the first update or when no network is
         * active, and then both isConnected and isAvailable return false.
         */
        private NetworkInfo networkInfo;

        private void update(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager is treated as having no active network.
            networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            update(context);
        }

        public boolean isConnected() {
            return networkInfo != null && networkInfo.isConnected();
        }

        public boolean isAvailable() {
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    public NetworkReceiver getReceiver() {
        return receiver;
    }

    public boolean isTokenValid() {
        return loginUser != null && loginUser.isTokenValid();
    }

    public LoginUser getLoginUser() {
        return loginUser;
    }

    /**
     * 密码签名
     */
    public String buildSign(String password) {
        return TextUtil.digestLowerHex(password);
    }

    /**
     * 登录：有用户时保存并广播登录事件，结束当前登录/注册页面；为null时清除会话并打开登录页
     */
    public void login(Context context, LoginUser user) {
        if (user == null) {
            clearSession();
            Intent intent = LoginActivity.newIntent(context);
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context such as this Application.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }

        loginUser = user;
        AppPrefs.saveLoginUser(this, user);

        Intent event = new Intent("event_user_login");
        // Only an Activity context puts the id from its own intent into the event and gets
        // finished. From any other context the event is sent without param_id.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            event.putExtra("param_id", LoginActivity.getIdFromIntent(activity.getIntent()));
            activity.finish();
        }
        // Sent after loginUser and prefs are updated, so receivers already see the new user
        // through getLoginUser.
        sendBroadcast(event);
    }

    /**
     * 账号密码登录，成功后记住账号密码
     */
    public void loginWithPassword(final Context context, final LoginUser user) {
        // Username and password are saved only when the response has no error and carries data.
        // Failures are dropped here.
        new MendezApi(context).login(user.getUsername(), buildSign(user.getPassword()),
                new SimpleCallback<LoginUser>() {
                    @Override
                    public void onResult(NetResponse<LoginUser> response) {
                        if (!response.hasError() && response.getData() != null) {
                            AppPrefs.saveString(context, "sp_login_username", user.getUsername());
                            AppPrefs.saveString(context, "sp_login_password", user.getPassword());
                            login(context, response.getData());
                        }
                    }
                });
    }

    /**
     * 退出登录：通知服务器，清除会话并广播退出事件
     */
    public void logout(Context context) {
        String token = isTokenValid() ? loginUser.getToken() : null;
        // The result is ignored, and the session is cleared right away, so local logout does not
        // depend on the request's outcome.
        new MendezApi(this).logout(token, new SimpleCallback<String>() {
            @Override
            public void onResult(NetResponse<String> response) {
            }
        });
        clearSession();
        sendBroadcast(new Intent("event_user_logout"));
    }

    private void clearSession() {
        loginUser = null;
        AppPrefs.saveLoginUser(this, null);
    }

    /**
     * ImageLoaderHelper gets the same loader and default options, so its display calls use this
     * memory and disk caching and EXIF handling.
     */
    private void initImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .imageDecoder(new BitmapDecoder(false))
                .imageDownloader(new HttpDownloader(this))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
        ImageLoaderHelper.init(ImageLoader.getInstance(), options);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        ThemeColors.mainColor = getResources().getColor(R.color.colorPrimary);
        ThemeColors.lineColor = getResources().getColor(R.color.line_color);

        loginUser = AppPrefs.getLoginUser(this);

        receiver = new NetworkReceiver();
        // Reading once by hand makes isConnected usable as soon as onCreate returns, before any
        // broadcast is delivered.
        receiver.update(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        initImageLoader();

        JPushInterface.init(this);
        MobclickAgent.openActivityDurationTrack(false);
    }
}
