/*
 * News screen holding three tab pages in a fixed order: NewsHotFragment, NewsDynamicFragment and
 * NewsVideoPage. Once the view exists, it builds a tabs adapter that takes each title from the
 * page's getTitle, then links the ViewPager to the TabLayout.
 */
package com.alratra.mc.android.page.news;

import android.os.Bundle;
import android.view.View;

import com.alratra.mc.android.R;
import com.alratra.mc.android.page.base.BaseFragment;
import com.alratra.mc.android.page.base.TabsFragment;
import com.alratra.mc.android.page.base.TabsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends TabsFragment {

    private void initTabs() {
        mToolbar.setNavigationIcon(null);
        mTitleTv.setText(R.string.home_bottom_news);
        tabAdapter = new TabsPagerAdapter(getChildFragmentManager(), mContext) {
            @Override
            public CharSequence getPageTitle(int position) {
                // Every fragment added below has to be a BaseNewsPage, or this cast fails.
                return ((BaseNewsPage) getFragment(position)).getTitle(NewsFragment.this.mContext);
            }
        };
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(NewsHotFragment.newInstance(null));
        fragments.add(NewsDynamicFragment.newInstance(null));
        fragments.add(NewsVideoPage.newInstance(null));
        // List order here sets the tab order.
        tabAdapter.setFragments(fragments);
        mViewPager.setAdapter(tabAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private TabsPagerAdapter tabAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTabs();
    }

}
