/*
 * Main settings screen: it shows the app version and the combined cache size, handles the push
 * switch via JPush, clears caches, opens the about, feedback and password screens, and logs out.
 * onCreate sets the layout before setupPushSwitch and initData, since both write to views from
 * that layout. The password row first fetches the user's settings from the server, so the next
 * screen knows whether a payment password already exists.
 */
package com.alratra.mc.android.page.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.lib.bind.BindView;
import com.common.lib.callback.BaseNet;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;
import com.alratra.mc.android.widget.SlideButton;

/** 设置 */
@PageName
public class SettingActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.setting_version_mark_tv)
    private TextView mVersionTv;
    @BindView(viewId = R.id.setting_version_layout, clickListener = true)
    private View mVersionLayout;
    @BindView(viewId = R.id.setting_cache_mark_tv)
    private TextView mCacheTv;
    @BindView(viewId = R.id.setting_cache_layout, clickListener = true)
    private View mCacheLayout;
    @BindView(viewId = R.id.setting_about_layout, clickListener = true)
    private View mAboutLayout;
    @BindView(viewId = R.id.setting_feedback_layout, clickListener = true)
    private View mFeedbackLayout;
    @BindView(viewId = R.id.setting_pwd_layout, clickListener = true)
    private View mPwdLayout;
    @BindView(viewId = R.id.common_confirm_tv, clickListener = true)
    private TextView mLogoutTv;
    @BindView(viewId = R.id.setting_push_view)
    private SlideButton mSlideBtn;

    private MendezApi mUserApi;
    private LoadingDialog mLoadingDialog;

    public static Intent createIntent(Context context) {
        return new Intent(context, SettingActivity.class);
    }

    /** 设置推送开关 */
    private void setupPushSwitch() {
        mSlideBtn.setBtnType(false);
        mSlideBtn.setBtnColor(Color.WHITE);
        mSlideBtn.setOffColor(Color.GRAY);
        mSlideBtn.setTextColor(Color.GRAY);
        mSlideBtn.setOnSlideListener(new SlideButton.OnSlideListener() {
            @Override
            public void onSlide(boolean isOpen) {
                // Resuming or stopping goes through the application context and sets the same
                // state that isPushStopped reads when this screen is opened again.
                if (isOpen) {
                    JPushInterface.resumePush(getApplicationContext());
                    showToast(R.string.setting_push_on, Toast.LENGTH_SHORT);
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                    showToast(R.string.setting_push_off, Toast.LENGTH_SHORT);
                }
            }
        });
        mSlideBtn.setOpen(!JPushInterface.isPushStopped(getApplicationContext()));
        mSlideBtn.setEnabled(false);

        // The shared confirm view from the layout is reused as the logout button, so its label is
        // set here.
        mLogoutTv.setText(R.string.logout);
    }

    private void initData() {
        mLoadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
        mUserApi = new MendezApi(this);

        mVersionTv.setText(DensityUtil.getPackageInfo(this).versionName);
        // The sizes are in bytes, and formatFileSize turns the sum into a localized string such as
        // 1.5 MB.
        mCacheTv.setText(Formatter.formatFileSize(this, getCacheSize()));
    }

    /** 获取缓存 */
    private long getCacheSize() {
        // Sum of the image loader cache and the network cache. The WebView cache is cleared in
        // clearCache but is not counted here.
        return ImageLoaderHelper.getCacheSize(this) + BaseNet.getCacheSize();
    }

    /** 清除缓存 */
    private void clearCache() {
        ImageLoaderHelper.clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        BaseNet.clearCache();
        // WebView网页缓存
        WebView webView = new WebView(this);
        webView.clearCache(true);
        webView.destroy();
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.setting);
    }

    @Override
    public void onClick(View view) {
        // The version row only shows a toast; no update check is made here.
        if (view == mVersionLayout) {
            showToast(R.string.setting_version_newest);
        } else if (view == mCacheLayout) {
            clearCache();
            // The size is recomputed after clearing rather than set to zero, so any cache that
            // remains is still shown.
            mCacheTv.setText(Formatter.formatFileSize(this, getCacheSize()));
            showToast("清理成功");
        } else if (view == mAboutLayout) {
            startActivity(AboutActivity.createIntent(this));
        } else if (view == mFeedbackLayout) {
            startActivity(FeedbackActivity.createIntent(this));
        } else if (view == mPwdLayout) {
            // The dialog covers the settings request and is dismissed on both success and error.
            // Only success opens the password screen, with the hasPayPwd value from the response.
            mLoadingDialog.show();
            mUserApi.getSettings(new SimpleCallback<LoginUser>() {
                @Override
                public void onResult(NetResponse<LoginUser> response) {
                    if (mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                    if (!response.hasError()) {
                        startActivity(PwdManagerActivity.createIntent(SettingActivity.this, response.getData().hasPayPwd()));
                    }
                }
            });
        } else if (view == mLogoutTv) {
            // Logout is handled entirely by the application object, which receives this activity.
            MCApplication.getInstance().logout(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupPushSwitch();
        initData();
    }

}
