/*
 * Fragment base that builds its view in two steps. onCreateView inflates common_appbar_fragment
 * and adds the subclass layout from getLayoutId below the bar. onViewCreated then finds the
 * toolbar in that view, creates appBarHelper and calls setupToolbar.
 */
package com.alratra.mc.android.page.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alratra.mc.android.R;

/**
 * 带标题栏的Fragment基类：内容直接放在 CoordinatorLayout 中，位于 AppBarLayout > Toolbar 之下
 */
public abstract class BaseAppBarFragment extends BaseFragment {

    protected AppBarHelper appBarHelper;

    protected abstract int getLayoutId();

    /**
     * 默认：返回按钮（不作为ActionBar）
     */
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // activity is the reference stored by BaseFragment.onAttach.
                activity.onBackPressed();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CoordinatorLayout root = (CoordinatorLayout) inflater.inflate(R.layout.common_appbar_fragment,
                container, false);
        View content = inflater.inflate(getLayoutId(), root, false);
        // The cast holds because inflating with root as parent lets CoordinatorLayout generate the
        // params, even though attachToRoot is false.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) content.getLayoutParams();
        // A behavior given in the layout XML is kept.
        if (params.getBehavior() == null) {
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        }
        root.addView(content);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.common_toolbar);
        appBarHelper = new AppBarHelper(activity,
                (AppBarLayout) view.findViewById(R.id.common_appbar_layout), toolbar);
        setupToolbar(toolbar);
    }
}
