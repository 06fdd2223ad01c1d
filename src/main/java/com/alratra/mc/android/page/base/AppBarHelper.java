/*
 * Wraps an AppBarLayout and its Toolbar and adds a centered title and a left logo on demand. Each
 * view is created and added to the toolbar on the first getter call and reused after that, so
 * callers style or fill them through the getters. setAppBarVisible hides the whole bar.
 */
package com.alratra.mc.android.page.base;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alratra.mc.android.R;

/**
 * 标题栏辅助类：AppBarLayout中的Toolbar，居中标题和左侧Logo
 */
public class AppBarHelper {
    private Context context;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private ImageView logoView;

    public AppBarHelper(Context context, AppBarLayout appBarLayout, Toolbar toolbar) {
        this.context = context;
        this.appBarLayout = appBarLayout;
        this.toolbar = toolbar;
    }

    public AppBarLayout getAppBarLayout() {
        return appBarLayout;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * 居中标题，首次调用时创建
     */
    public TextView getTitleView() {
        // Repeat calls return the same TextView, so the toolbar never gets a second title.
        if (titleView == null) {
            titleView = new TextView(context);
            titleView.setTextAppearance(context, R.style.AppBarHelper_Text);
            titleView.setSingleLine();
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            // Gravity CENTER makes Toolbar center the title instead of start-aligning it.
            params.gravity = Gravity.CENTER;
            toolbar.addView(titleView, params);
        }
        return titleView;
    }

    /**
     * 左侧Logo，首次调用时创建
     */
    public ImageView getLogoView() {
        if (logoView == null) {
            // Built by createImageView, so the logo gets CENTER_INSIDE scaling like other image
            // views made here.
            logoView = createImageView();
            Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT,
                    Toolbar.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            toolbar.addView(logoView, params);
        }
        return logoView;
    }

    /**
     * 新建的ImageView，由调用者添加
     */
    public ImageView createImageView() {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return imageView;
    }

    public void setAppBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        appBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
