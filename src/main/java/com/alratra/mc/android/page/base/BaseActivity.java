/*
 * Activity base that exposes the Application's session, small view helpers and analytics hooks.
 * onResume and onPause pair Umeng tracking with PageTracker in mirror order: start after
 * super.onResume, end before super.onPause.
 */
package com.alratra.mc.android.page.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.ui.BindingActivity;
import com.umeng.analytics.MobclickAgent;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.helpers.PageTracker;

/**
 * Activity基类
 */
public abstract class BaseActivity extends BindingActivity {

    public MCApplication getApp() {
        return MCApplication.getInstance();
    }

    /**
     * Delegates to MCApplication.isTokenValid, so having no user or an invalid token counts as
     * logged out.
     */
    public boolean isLoggedIn() {
        return getApp().isTokenValid();
    }

    public void showToast(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    /**
     * A missing id, or a view that is not a TextView, is ignored silently.
     */
    public void setTextById(int id, CharSequence text) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    /**
     * Same rule as setTextById: only an ImageView is loaded, through ImageLoaderHelper's shared
     * setup.
     */
    public void loadImage(int id, String url) {
        View view = findViewById(id);
        if (view instanceof ImageView) {
            ImageLoaderHelper.display(url, (ImageView) view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        PageTracker.onPageStart(this);
    }

    @Override
    protected void onPause() {
        PageTracker.onPageEnd(this);
        MobclickAgent.onPause(this);
        super.onPause();
    }
}
