/*
 * Fragment base showing a ViewPager with a TabLayout under a toolbar, inflated from
 * include_tabs_pages into the annotated view fields. Once the view exists it makes the status bar
 * translucent. From API 19 up it also colors the app bar and pads it by the status bar height, so
 * its content starts below the bar.
 */
package com.alratra.mc.android.page.base;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;

/**
 * 带TabLayout的基类
 */
public class TabsFragment extends BaseFragment {
    @BindView(viewId = R.id.common_Pages_vp)
    protected ViewPager mViewPager;
    @BindView(viewId = R.id.common_tabs_layout)
    protected TabLayout mTabLayout;
    @BindView(viewId = R.id.common_toolbar)
    protected Toolbar mToolbar;
    @BindView(viewId = R.id.common_appbar_layout)
    protected AppBarLayout mAppBarLayout;
    @BindView(viewId = R.id.common_toolbar_title_tv)
    protected TextView mTitleTv;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.include_tabs_pages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStatusBar();
    }

    private void initStatusBar() {
        //将xml样式中的主题色值赋值给状态栏
        DensityUtil.setTranslucentStatus(activity);
        // setTranslucentStatus runs on every API level; below 19 the color and padding steps are
        // skipped.
        if (!(Build.VERSION.SDK_INT >= 19)) {
            return;
        }
        // Turning off system-window fitting on the root leaves the status bar offset to the app
        // bar padding set below.
        getView().setFitsSystemWindows(false);

        int statusColor = activity.getResources().getColor(R.color.colorPrimaryDark);
        int themeDarkColor = DensityUtil.getAttrResId(activity, R.attr.colorPrimaryDark);
        // getAttrResId yields a resource id for the theme's colorPrimaryDark. A result of 0 or
        // less keeps the colorPrimaryDark color resource as the fallback.
        if (themeDarkColor > 0) {
            // 如果主题里面设置了状态栏颜色，就用主题里面的，没有设置的话就用默认的
            statusColor = activity.getResources().getColor(themeDarkColor);
        }

        mAppBarLayout.setBackgroundColor(statusColor);
        mAppBarLayout.setPadding(0, DensityUtil.getStatusBarHeight(activity), 0, 0);
    }
}
