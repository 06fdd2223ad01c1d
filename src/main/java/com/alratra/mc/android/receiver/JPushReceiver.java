/*
 * Handles broadcasts from the JPush SDK. A received notification is forwarded, with all its
 * extras, to JPushDialogActivity. An opened notification is turned into a page by parsing its
 * extra JSON as an Advert. The static helpers cover the way back: when a page opened this way
 * finishes as the root of its task, the home square page is started.
 */
package com.alratra.mc.android.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.alratra.mc.android.bean.Advert;
import com.alratra.mc.android.page.JPushDialogActivity;
import com.alratra.mc.android.page.MainActivity;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送接收：收到通知时弹出 JPushDialogActivity，点开通知时打开通知指向的页面。
 * <p>
 * 通知的附加字段（{@link JPushInterface#EXTRA_EXTRA}）是与广告相同的 JSON：
 * ad_type（1 资讯，2 球员，3 网页，4 游戏）、ad_target、ad_url。
 * </p>
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Any other JPush action falls through and is ignored.
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Intent dialog = new Intent(context, JPushDialogActivity.class);
            if (extras != null) {
                dialog.putExtras(extras);
            }
            // A receiver's context is not an activity, so starting one from here needs a new task.
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialog);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            handleNotification(context, extras);
        }
    }

    /**
     * 打开通知指向的页面；没有指向时打开首页
     */
    public static void handleNotification(Context context, Bundle extras) {
        Intent intent = null;
        // A missing bundle, a missing key and an empty string all lead to the home page.
        String extra = extras == null ? null : extras.getString(JPushInterface.EXTRA_EXTRA);
        if (!TextUtils.isEmpty(extra)) {
            try {
                Advert target = new Gson().fromJson(extra, Advert.class);
                // A null Advert, or a null intent from it, also falls back to the home page below.
                intent = target == null ? null : target.getIntent(context);
            } catch (JsonParseException e) {
                // not a target: open the home page
            }
        }
        if (intent == null) {
            intent = MainActivity.getSquareIntent(context);
        }
        // Callers may pass an activity, whose task is used, or a non-activity context, which needs
        // a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 从通知打开的页面关闭时，若其下没有页面，则回到首页
     */
    public static void launchHomeIfNeeded(Activity activity) {
        // Only when no other activity sits below this one in its task.
        if (activity.isTaskRoot()) {
            activity.startActivity(MainActivity.getSquareIntent(activity));
        }
    }

    /**
     * 页面返回时调用：页面确实关闭时才回到首页
     */
    public static void onActivityClosed(Activity activity) {
        // Does nothing unless the activity is actually finishing.
        if (activity.isFinishing()) {
            launchHomeIfNeeded(activity);
        }
    }

    public static void clearNotifications(Context context) {
        JPushInterface.clearAllNotifications(context);
    }
}
