/*
 * Hosts one pager page per goods item of a player, with a scrollable row of text tabs above the
 * pager. setGoods rebuilds the tabs and refreshes the pager, and the adapter creates a
 * PlayerCourseFragment or a GoodsDetailFragment for each item and gives it the activity's request
 * object. Selecting a page restyles the tabs and scrolls the strip to center the current tab, and
 * clicking a tab moves the pager. setupPager runs in onActivityCreated and must come before
 * setGoods, which uses the adapter it installs.
 */
package com.alratra.mc.android.page.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.bind.BindResource;
import com.common.lib.bind.BindView;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.common.lib.bind.ResourceType;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseFragment;

import java.util.ArrayList;

@PageName(name = "球员-认购信息")
public class InvestInfoFragment extends BaseFragment {
    @BindView(viewId = R.id.invest_viewpager)
    private ViewPager viewPager;
    @BindView(viewId = R.id.invest_tabs_layout)
    private LinearLayout tabsLayout;
    @BindView(viewId = R.id.invest_tabs_scrollview)
    private HorizontalScrollView scrollView;

    @BindResource(id = R.color.textColor_40, type = ResourceType.Color)
    private int textColor_40;
    @BindResource(id = R.color.textColor_66, type = ResourceType.Color)
    private int textColor_66;

    /**
     * Backs both the tabs and the adapter's count; null means no pages.
     */
    private ArrayList<Goods> goods;

    private void setupPager() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tab i belongs to page i. The selected tab gets textColor_40 and the arrow
                // drawable below it, and every other tab gets textColor_66 and the stub in that
                // slot.
                for (int i = tabsLayout.getChildCount() - 1; i >= 0; --i) {
                    TextView tab = (TextView) tabsLayout.getChildAt(i);
                    tab.setTextColor(position == i ? textColor_40 : textColor_66);
                    tab.setCompoundDrawablesWithIntrinsicBounds(
                            0, R.drawable.icon_invest_arrow_stub, 0,
                            position == i ? R.drawable.icon_invest_arrow : R.drawable.icon_invest_arrow_stub
                    );
                }
                postTabScroll();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        final PlayerDetailActivity activity = (PlayerDetailActivity) getActivity();

        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            // Course items get a PlayerCourseFragment and all others a GoodsDetailFragment; both
            // take the player id and the goods id.
            private BaseGoodsFragment createFragment(Goods goods, int playerId) {
                return goods.isCourse() ? PlayerCourseFragment.newInstance(playerId, goods.getId())
                        : GoodsDetailFragment.newInstance(playerId, goods.getId());
            }

            @Override
            public int getCount() {
                // A null list counts as zero pages, so the adapter can exist before setGoods is
                // called.
                return goods == null ? 0 : goods.size();
            }

            @Override
            public Fragment getItem(int i) {
                // The int from getPlayerId() goes in as the first newInstance argument and
                // the goods id as the second.
                return createFragment(goods.get(i), activity.getPlayerId()).setRequest(activity.getPlayerApi());
            }
        });
    }

    /**
     * Posted so the tab widths and positions are laid out before the strip scrolls.
     */
    private void postTabScroll() {
        tabsLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollToCurrentTab();
            }
        });
    }

    /**
     * Centers the current tab against the screen width. With a 1080 px screen and a 200 px tab at
     * left 900, the target is 900 - (1080 - 200) / 2 = 460.
     */
    private void scrollToCurrentTab() {
        int currentItem = viewPager.getCurrentItem();
        View tab = tabsLayout.getChildAt(currentItem);
        int tabWidth = tab.getWidth();
        int width = getResources().getDisplayMetrics().widthPixels;
        scrollView.smoothScrollTo(tab.getLeft() - (width - tabWidth) / 2, 0);
    }

    /**
     * Sets a flag that the fragment for the current page acts on in bindBuyers: now if its data is
     * already in, otherwise when it binds.
     */
    public void requestCollapse() {
        FragmentStatePagerAdapter pagerAdapter = (FragmentStatePagerAdapter) viewPager.getAdapter();
        // The fragment for the current page comes from the adapter's instantiateItem at the
        // pager's current index.
        BaseGoodsFragment fragment = (BaseGoodsFragment) pagerAdapter.instantiateItem(null, viewPager.getCurrentItem());
        fragment.collapseOnLoad = true;
        if (fragment.goods != null) fragment.bindBuyers();
    }

    /**
     * Must be called after setupPager. The adapter is notified before the empty check so that an
     * empty or null list also clears the pages.
     */
    public void setGoods(ArrayList<Goods> goods) {
        this.goods = goods;
        tabsLayout.removeAllViews();

        viewPager.getAdapter().notifyDataSetChanged();

        if (goods == null || goods.isEmpty()) {
            return;
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT
        );
        int padding = DensityUtil.dpToPx(12.0F);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab's tag holds its page index, set in the loop below.
                int position = (int) v.getTag();
                if (viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position, true);
                }
            }
        };

        for (int i = 0; i < this.goods.size(); ++i) {
            TextView tab = new TextView(getContext());
            tab.setText(this.goods.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextSize(14f);
            tab.setTextColor(textColor_66);
            tab.setBackgroundResource(R.drawable.selector_bg_tab);
            tab.setTag(i);
            tab.setOnClickListener(clickListener);
            // The first tab is styled as selected here rather than through onPageSelected, since
            // the pager is set to page 0 below.
            if (i == 0) {
                tab.setTextColor(textColor_40);
                tab.setCompoundDrawablesWithIntrinsicBounds(
                        0, R.drawable.icon_invest_arrow_stub, 0, R.drawable.icon_invest_arrow);
            }
            tabsLayout.addView(tab, params);
        }

        viewPager.setCurrentItem(0);
    }

    /**
     * Selects the first item whose id matches, and leaves the page unchanged when none does. It
     * needs setGoods to have run with a non-null list.
     */
    public void selectGoods(int goodsId) {
        for (int i = 0; i < goods.size(); ++i) {
            if (goods.get(i).getId() == goodsId) {
                viewPager.setCurrentItem(i);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_investinfo, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupPager();
    }
}
