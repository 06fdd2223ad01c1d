/*
 * Shows the logged-in user's score in a collapsing header above two tabbed pages, a status page
 * and a detail page. onCreate finishes at once when no user is logged in; otherwise it inflates
 * the layout, adjusts the status bar and builds the pager in initViews. Tab titles come from each
 * page's getTitle.
 */
package com.alratra.mc.android.page.mine.assets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseActivity;
import com.alratra.mc.android.page.base.BaseFragment;
import com.alratra.mc.android.page.base.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName
public class MyScoreActivity extends BaseActivity implements View.OnClickListener
{
    protected MendezApi api;

    @BindView(viewId = R.id.common_coordinator_layout)
    private CoordinatorLayout mCoordinatorLayout;
    @BindView(viewId = R.id.common_appbar_layout)
    private AppBarLayout mAppBarLayout;
    @BindView(viewId = R.id.common_toolbar)
    private Toolbar mToolbar;
    @BindView(viewId = R.id.collapsing_toolbar_layout)
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(viewId = R.id.toolbar_title_tv)
    private TextView mTitleTv;
    @BindView(viewId = R.id.header_score_tv)
    private TextView mScoreTv;

    @BindView(viewId = R.id.common_tabs_layout)
    protected TabLayout mTabLayout;
    @BindView(viewId = R.id.common_Pages_vp)
    protected ViewPager mViewPager;

    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, MyScoreActivity.class);
        return intent;
    }

    private void initViews()
    {
        // The login check in onCreate runs before this, so getLoginUser is expected to return a
        // user here.
        api = new MendezApi(this);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        mTitleTv.setText(R.string.mine_score);

        // The score is read once, when the views are built.
        mScoreTv.setText(MCApplication.getInstance().getLoginUser().getScore() + "");

        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager(), this)
        {
            @Override
            public CharSequence getPageTitle(int position)
            {
                // Each page is cast to BaseListFragment to get its title, so every fragment added
                // to this pager must extend it or the cast throws.
                return ((BaseListFragment) getFragment(position)).getTitle(MyScoreActivity.this);
            }
        };

        List<BaseFragment> fragmentList = new ArrayList<>();
        // The list order sets the tab order: status first, detail second. A null bundle gives a
        // fragment with no arguments.
        fragmentList.add(ScoreStatusFragment.newInstance(null));
        fragmentList.add(ScoreDetailFragment.newInstance(null));
        adapter.setFragments(fragmentList);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    // On KitKat only, draw a translucent status bar and pad the app bar below it.
    private void setupStatusBar()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // fitsSystemWindows is turned off so that only the manual status-bar-height padding
            // below offsets the app bar.
            mCoordinatorLayout.setFitsSystemWindows(false);
            mAppBarLayout.setFitsSystemWindows(false);
            mCollapsingToolbarLayout.setFitsSystemWindows(false);
            mAppBarLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            mAppBarLayout.setPadding(0, DensityUtil.getStatusBarHeight(this), 0, 0);

        }
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the layout is never set, so none of the bound views is used.
        if (!isLoggedIn())
        {
            finish();
        } else
        {
            setContentView(R.layout.activity_my_score);
            // Runs after setContentView, because it changes views from that layout.
            setupStatusBar();
            initViews();
        }

    }
}
