/*
 * Static helpers for screen density, the soft keyboard, the status bar, theme attributes and the
 * app's package info. Each helper works only from the Context, Activity or View passed in and
 * keeps no state between calls.
 */
package com.common.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * 屏幕密度、键盘、状态栏等工具
 */
public class DensityUtil {

    /**
     * dp转px,按context的屏幕密度
     */
    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * dp转px,按系统屏幕密度
     */
    public static int dpToPx(float dp) {
        // Uses the system's display metrics, so it needs no Context but ignores any per-context
        // density override.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view still supplies the window token the input method
        // manager needs.
        hideKeyboard(view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        // Focus comes first so the keyboard targets this view; SHOW_IMPLICIT means the request is
        // not an explicit user action.
        view.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers must handle null when the package lookup fails.
            return null;
        }
    }

    /**
     * 状态栏透明(API 19及以上)
     */
    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 主题属性指向的资源id,属性未设置或不是资源引用时为0
     */
    public static int getAttrResId(Context context, int attr) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, typedValue, true)) {
            return typedValue.resourceId;
        }
        return 0;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Looks the framework dimension up by name; getIdentifier returns 0 when it is absent.
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
