/*
 * Feed tab whose list is topped by an auto-scrolling banner header. Its stored data is a NewsBean.
 * initViews adds the header, and lazyLoad and onNewsLoaded fill the shared banners list from the
 * bean. refreshBanner then sizes the header, rebuilds one indicator dot per banner and hands the
 * list to the looping PostBannerAdapter. A task repeating every 5 seconds advances the pager; it
 * is removed when the page is hidden and posted again when the page is shown or a banner page is
 * selected.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.bind.BindView;
import com.common.lib.bind.ViewInjector;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.NewsApi;

import java.io.Serializable;
import java.util.List;

@PageName(name = "资讯分类-热门")
public class NewsHotFragment extends BaseNewsPage {

	public static NewsHotFragment newInstance(@Nullable Bundle args) {
		NewsHotFragment fragment = new NewsHotFragment();
		if (args != null) {
			fragment.setArguments(args);
		}
		return fragment;
	}

	private BannerPagerAdapter bannerAdapter;

	@BindView(viewId = R.id.common_banner_layout)
	private View mBannerLayout;

	@BindView(viewId = R.id.common_banner_indicator_layout)
	private LinearLayout mIndicatorLayout;

	@BindView(viewId = R.id.common_banner_pages_vp)
	private ViewPager mBannerVp;

	/**
	 * Points at the bean's own banner list, so a refresh fills it in place; it stays null until
	 * lazyLoad or requestData sets it.
	 */
	private List<Post> banners;

	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			if (banners != null && !banners.isEmpty()) {
				int position = mBannerVp.getCurrentItem() % banners.size();
				mBannerVp.setCurrentItem(++position);
				// Posts itself again, so one run keeps the pager moving every 5000 ms until
				// removeCallbacks stops it.
				mBannerVp.postDelayed(this, 5000);
			}
		}
	};

	private void scheduleAutoScroll(boolean loopEnabled) {
		if (mBannerVp != null) {
			// Removing first keeps at most one pending task, so repeated calls do not stack
			// timers.
			mBannerVp.removeCallbacks(autoScrollTask);
			if (loopEnabled) {
				mBannerVp.postDelayed(autoScrollTask, 5000);
			}
		}
	}

	private void initBannerView() {
		View headerView = View.inflate(mActivity, R.layout.common_banner, null);
		recyclerView.addHeaderView(headerView);
		ViewInjector.inject(this, headerView);

		// init banner related view.
		mBannerLayout.getLayoutParams().height = 1;
		// A header height of 1 pixel keeps it collapsed until banners arrive.
		mBannerLayout.requestLayout();
		mBannerVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// There is one dot per real banner, so the padded position is mapped back first.
				// Selecting a page also restarts the 5 second countdown.
				position = bannerAdapter.getRealPosition(position);
				int count = mIndicatorLayout.getChildCount();
				for (int i = count - 1; i >= 0; i--) {
					mIndicatorLayout.getChildAt(i).setSelected(i == position);
				}
				scheduleAutoScroll(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
		});
		bannerAdapter = new PostBannerAdapter(mActivity);
		// setViewPager turns looping on, so later setItems calls pad the banner list.
		bannerAdapter.setViewPager(mBannerVp);
		mBannerVp.setAdapter(bannerAdapter);
	}

	private void refreshBanner() {
		mBannerVp.removeCallbacks(autoScrollTask);
		// hide banner if its data is empty.
		if (banners.isEmpty()) {
			// With no banners the header collapses to 1 pixel and the list adapter is refreshed.
			mBannerLayout.getLayoutParams().height = 1;
			mBannerLayout.requestLayout();
			adapter.notifyDataSetChanged();
		} else {
			// Height keeps a 35:75 ratio to screen width, so a 1080 px wide screen gives 504 px.
			mBannerLayout.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels * 35.0F / 75.0F);
			mBannerLayout.requestLayout();
			mIndicatorLayout.removeAllViews();

			int length = DensityUtil.dpToPx(mActivity, 6);
			for (int i = 0; i < banners.size(); i++) {
				ImageView indicator = new ImageView(mActivity);
				indicator.setImageResource(R.drawable.selector_banner_indicator);
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(length, length);
				if (i > 0) {
					// Each dot after the first is spaced one dot width from the previous one.
					lparams.leftMargin = length;
				}
				mIndicatorLayout.addView(indicator, lparams);
			}
			// This branch has at least one banner, so child 0 exists.
			mIndicatorLayout.getChildAt(0).setSelected(true);
			bannerAdapter.setItems(banners);
			scheduleAutoScroll(true);
		}
	}

	@Override
	public CharSequence getTitle(Context context) {
		return context.getString(R.string.news_tab_hot);
	}

	protected List<Post> extractPosts(NewsBean data) {
		return data.getPosts();
	}

	@Override
	protected List parsePosts(Serializable data) {
		return extractPosts((NewsBean) data);
	}

	@Override
	protected void lazyLoad() {
		super.lazyLoad();
		if (mData != null) {
			// bind banner view.
			banners = ((NewsBean) mData).getBanners();
			if (banners != null && !banners.isEmpty()) {
				refreshBanner();
			}
		}
	}

	protected void onNewsLoaded(NewsBean data, boolean refresh) {
		super.onDataLoaded(data, refresh);
		if (refresh) {
			List<Post> items = data == null ? null : data.getBanners();
			if (items != null && !items.isEmpty()) {
				// New banners replace the old ones in place. An empty or missing set keeps the
				// current banners, and refreshBanner still runs.
				banners.clear();
				banners.addAll(items);
			}
			refreshBanner();
		}
	}

	@Override
	protected void onDataLoaded(Serializable data, boolean refresh) {
		onNewsLoaded((NewsBean) data, refresh);
	}

	@Override
	protected void requestData(final boolean refresh) {
		if (banners == null) {
			banners = ((NewsBean) mData).getBanners();
			bannerAdapter.setItems(banners);
		}
		// Banners are requested while either list is still empty.
		boolean updateBanners = banners.isEmpty() || posts.isEmpty();
		((NewsApi) mRequest).getNews(0, getLastRankId(refresh), 10, updateBanners, new SimpleCallback<NewsBean>() {
			@Override
			public void onResult(NetResponse<NewsBean> response) {
				NewsBean data = response.getData();
				onNewsLoaded(data, refresh);
			}
		});
	}

	@Override
	protected void initViews() {
		super.initViews();
		initBannerView();
	}

	@Override
	protected void onVisible() {
		super.onVisible();
		scheduleAutoScroll(true);
	}

	@Override
	protected void onHidden() {
		super.onHidden();
		scheduleAutoScroll(false);
	}

	@Override
	protected Serializable createInitialData() {
		// The empty NewsBean lets parsePosts cast and getBanners return an empty list before any
		// fetch.
		return createNewsBean();
	}

	protected NewsBean createNewsBean() {
		return new NewsBean();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The timer follows visibility: it runs while shown and stops while hidden.
		scheduleAutoScroll(!hidden);
	}

}
