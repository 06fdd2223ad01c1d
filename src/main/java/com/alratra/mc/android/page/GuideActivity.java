/*
 * Guide screen: five full-screen image pages in a ViewPager, with a row of dot indicators.
 * Selecting a page highlights its dot, and on the last page the dots are swapped for the go
 * button. Tapping go stores guide version 4 through AppPrefs, opens MainActivity and finishes.
 * hasSeenGuide reads that same value, and EntryActivity uses it to skip this screen.
 */
package com.alratra.mc.android.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.page.base.BaseActivity;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private ArrayList<View> guidePages;
    private ArrayList<ImageView> indicators;

    /**
     * Each page's view is added to the pager when instantiated and removed when destroyed, and the
     * view itself is the key object, so isViewFromObject compares identity.
     */
    private static class GuidePagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public GuidePagerAdapter(ArrayList<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(View container, int position, Object o) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public int getCount() {
            // A null page list counts as zero pages.
            return pages != null ? pages.size() : 0;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @BindView(viewId = R.id.guide_viewpager)
    private ViewPager viewPager;

    @BindView(viewId = R.id.guide_go_buton)
    private View goButton;

    @BindView(viewId = R.id.guide_indicators_layout)
    private LinearLayout indicatorLayout;

    private void initViews() {
        // The layout is set first because the bound views below, viewPager, goButton and
        // indicatorLayout, are used right after.
        setContentView(R.layout.activity_guide);

        guidePages = new ArrayList<View>();

        guidePages.add(createPageView(R.drawable.bg_guide1));

        guidePages.add(createPageView(R.drawable.bg_guide2));

        guidePages.add(createPageView(R.drawable.bg_guide3));

        guidePages.add(createPageView(R.drawable.bg_guide4));

        guidePages.add(createPageView(R.drawable.bg_guide5));

        viewPager.setAdapter(new GuidePagerAdapter(guidePages));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // indicators is filled further down in initViews, but this listener only runs on
                // later page changes, so the list is ready by then.
                for (int index = 0; index < indicators.size(); ++index) {
                    ImageView indicator = indicators.get(index);
                    indicator.setImageResource(index == i ? R.drawable.icon_guide_indicator_h
                            : R.drawable.icon_guide_indicator);
                }

                // With five pages only index 4 is the last one.
                boolean isLast = i == guidePages.size() - 1;
                goButton.setVisibility(isLast ? View.VISIBLE : View.GONE);
                indicatorLayout.setVisibility(isLast ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Dots are 10 dp squares with 8 dp on each side, so 16 dp lies between neighbours; one
        // LayoutParams object is shared by all of them.
        int width = DensityUtil.dpToPx(this, 10);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, width);
        lp.leftMargin = lp.rightMargin = DensityUtil.dpToPx(this, 8);

        indicators = new ArrayList<ImageView>();
        for (int i = 0; i < guidePages.size(); ++i) {
            ImageView indicator = new ImageView(this);
            // The first dot starts highlighted because the pager opens on page 0.
            indicator.setImageResource(i == 0 ? R.drawable.icon_guide_indicator_h
                    : R.drawable.icon_guide_indicator);
            indicatorLayout.addView(indicator, lp);

            indicators.add(indicator);
        }
    }

    /**
     * The 4 here must match the value written by markGuideSeen; a stored 3 returns false and the
     * guide shows again.
     */
    public static boolean hasSeenGuide(Context context) {
        // 注释这个可以强制播放出引导界面
        return AppPrefs.getGuideVersion(context) >= 4;
    }

    private View createPageView(int drawableResId) {
        ImageView iv = new ImageView(this);
        // The background colour fills the area FIT_CENTER leaves around the image.
        iv.setBackgroundColor(getResources().getColor(R.color.textColor_1));

        iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setImageResource(drawableResId);
        return iv;
    }

    public static void markGuideSeen(Context context) {
        // 更新这个就不能播放引导界面
        AppPrefs.saveGuideVersion(context, 4);
    }

    @OnClick(viewIds = R.id.guide_go_buton)
    private void enter() {
        markGuideSeen(this);

        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initViews();
    }
}
