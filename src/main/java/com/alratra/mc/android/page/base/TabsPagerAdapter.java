/*
 * FragmentPagerAdapter serving pages from a fragment list set by the caller. The page count
 * follows the list size and is 0 before any list is set.
 */
package com.alratra.mc.android.page.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * TabLayout的PagerAdapter
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> mFragments;
    private Context mContext;

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    public BaseFragment getFragment(int position) {
        // Positions at or past the end yield null instead of throwing.
        return position < getCount() ? mFragments.get(position) : null;
    }

    /**
     * Stores the reference only and does not call notifyDataSetChanged itself.
     */
    public void setFragments(@NonNull List<BaseFragment> fragments) {
        this.mFragments = fragments;
    }

    @Override
    public int getCount() {
        return mFragments == null ? 0 : mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }
}
