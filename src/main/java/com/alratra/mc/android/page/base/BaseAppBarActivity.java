/*
 * Activity base whose three setContentView overloads all end in one that wraps the content in
 * common_appbar_activity and then binds the toolbar. The content gets a ScrollingViewBehavior
 * unless it has one, so it sits below the app bar. After each call, toolbar and appBarHelper refer
 * to the new toolbar. Subclasses can override setupToolbar to change the default setup.
 */
package com.alratra.mc.android.page.base;

import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.alratra.mc.android.R;

/**
 * 带标题栏的Activity基类：内容放在 CoordinatorLayout > AppBarLayout > Toolbar 之下
 */
public abstract class BaseAppBarActivity extends BaseActivity {

    protected AppBarHelper appBarHelper;
    protected Toolbar toolbar;

    public AppBarHelper getAppBarHelper() {
        return appBarHelper;
    }

    /**
     * 默认：作为ActionBar、不显示标题、返回按钮
     */
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private CoordinatorLayout wrap(View content, ViewGroup.LayoutParams params) {
        CoordinatorLayout root = (CoordinatorLayout) getLayoutInflater()
                .inflate(R.layout.common_appbar_activity, null);
        CoordinatorLayout.LayoutParams lp;
        if (params instanceof CoordinatorLayout.LayoutParams) {
            lp = (CoordinatorLayout.LayoutParams) params;
        } else if (params != null) {
            lp = new CoordinatorLayout.LayoutParams(params);
        } else {
            lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // A behavior set in the layout XML is kept.
        if (lp.getBehavior() == null) {
            lp.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        root.addView(content, lp);
        return root;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        appBarHelper = new AppBarHelper(this, (AppBarLayout) findViewById(R.id.common_appbar_layout),
                toolbar);
        setupToolbar(toolbar);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating against a throwaway CoordinatorLayout without attaching keeps the XML layout
        // params as CoordinatorLayout.LayoutParams, so wrap uses them unchanged.
        View content = getLayoutInflater().inflate(layoutResID,
                new CoordinatorLayout(this), false);
        setContentView(content, content.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        // A view with no layout params passes null, and wrap then gives it MATCH_PARENT in both
        // directions.
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(wrap(view, params));
        // Must come after super.setContentView, because the toolbar can only be found once the
        // wrapped layout is attached.
        initToolbar();
    }
}
