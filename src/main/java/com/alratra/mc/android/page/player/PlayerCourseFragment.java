/*
 * Shows the sign-up panel for a course item: places left, amount, price, term and cashback, a
 * countdown, and a two-slice pie of remaining versus taken places. Below the panel it shows
 * optional head, body and gift sections of the course description. onDataLoaded drives the flow:
 * it reads goods from mData and, when goods is present, runs showPurchase, showCourseInfo,
 * bindBuyers and bindBuyAction in that order. updateBuyButton sets the button text and reports
 * whether buying is possible, and startPurchase opens BuyCourseActivity with the current goods.
 * When the countdown runs out it calls back into this flow.
 */
package com.alratra.mc.android.page.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.player.GoodsDetail;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.PieChartView;

public class PlayerCourseFragment extends BaseGoodsFragment {
	@BindView(viewId = R.id.piechart_view)
	private PieChartView pieChartView;
	@BindView(viewId = R.id.player_timeleft_textview)
	private CountdownView countdownView;

	/**
	 * createArgs builds the arguments, so the player and goods ids travel in the fragment's Bundle
	 * and survive re-creation by the framework.
	 */
	public static PlayerCourseFragment newInstance(int playerId, int goodsId) {
		PlayerCourseFragment fragment = new PlayerCourseFragment();
		fragment.setArguments(createArgs(playerId, goodsId));
		return fragment;
	}

	/**
	 * Needs goods to be set; its only caller is onDataLoaded, after the null check. Each run
	 * replaces the countdown target, its end action and the pie data.
	 */
	private void showPurchase() {
		setTextById(R.id.player_portion_textview, String.valueOf(goods.getQuantityLeft()));
		setTextById(R.id.player_amount_textview, TradePlayerAdapter.formatAmount(goods.getAmount()));
		setTextById(R.id.player_price_textview, TradePlayerAdapter.formatInteger(goods.getPrice()));
		setTextById(R.id.player_term_textview, goods.getTerm());
		setTextById(R.id.player_cashback_textview, goods.getCashback());
		String label;
		// Before sign-up opens, the countdown targets the start time, and on expiry onDataLoaded
		// redraws the whole page so the started branch takes over. After opening, it targets the
		// end time and on expiry only calls bindBuyAction.
		if (!goods.isStarted()) {
			label = "距离报名开始还有:";
			countdownView.setEndTime(goods.getStartTime());
			countdownView.setEndRunnable(new Runnable() {
				@Override
				public void run() {
					PlayerCourseFragment.this.onDataLoaded();
				}
			});
		} else {
			label = "课程报名截止时间:";
			countdownView.setEndTime(goods.getEndTime());
			countdownView.setEndRunnable(new Runnable() {
				@Override
				public void run() {
					PlayerCourseFragment.this.bindBuyAction();
				}
			});
		}
		setTextById(R.id.player_timeleft_label_textview, label);

		// The pie is split into 500 steps; the remaining part gets at least one and at most 499
		int quantity = goods.getQuantity();
		// Example: 100 places with 30 left gives 5 steps per place and 150 steps for the remaining
		// slice, with labels 30% and 70%. With more than 500 places the clamp makes each place one
		// step, so 1000 places with 600 left still stops at 499.
		float stepsPerPlace = 500f / quantity;
		stepsPerPlace = Math.max(stepsPerPlace, 1);
		int quantityLeft = goods.getQuantityLeft();
		int unused = (int) Math.min(Math.max(stepsPerPlace * quantityLeft, 1), 499);
		ArrayList<SliceValue> values = new ArrayList<SliceValue>();
		// The slices start at 0 and 500 and move to their targets when startDataAnimation runs, so
		// the pie animates into its final split.
		SliceValue valueUnused = new SliceValue(0, getResources().getColor(R.color.main_red));
		valueUnused.setTarget(unused);
		valueUnused.setLabel((int) (100. * quantityLeft / quantity) + "%");
		values.add(valueUnused);
		SliceValue valueUsed = new SliceValue(500, getResources().getColor(R.color.main_orange));
		valueUsed.setTarget(500 - unused);
		valueUsed.setLabel((int) (100. * (quantity - quantityLeft) / quantity) + "%");
		values.add(valueUsed);
		PieChartData data = new PieChartData(values);
		data.setHasLabels(true);
		data.setCenterCircleColor(Color.TRANSPARENT);
		data.setValueLabelBackgroundAuto(false);
		data.setValueLabelBackgroundColor(Color.TRANSPARENT);
		data.setValueLabelTextSize(14);

		pieChartView.setPieChartData(data);
		pieChartView.setChartRotationEnabled(false);
		// A slice of s steps covers s*360/500 degrees, so subtracting half of that from 225 puts
		// the remaining slice's middle at 225 degrees whatever its size. With 150 steps, integer
		// math gives 225 - 54 = 171.
		pieChartView.setChartRotation(225 - unused * 180 / 500, false);
		pieChartView.setValueTouchEnabled(false);
		pieChartView.startDataAnimation(1000L);
	}

	/**
	 * Every part of the course description is hidden when its data is null or empty, so a reload
	 * never leaves stale sections visible.
	 */
	private void showCourseInfo() {
		GoodsDetail.CourseInfo courseInfo = mData.getCourseInfo();
		View view = getView().findViewById(R.id.player_course_info_layout);
		if (courseInfo == null) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		ArrayList<GoodsDetail.Section> head = courseInfo.getHead();
		View headLayout = view.findViewById(R.id.player_course_head_layout);
		if (head == null || head.isEmpty()) {
			headLayout.setVisibility(View.GONE);
		} else {
			headLayout.setVisibility(View.VISIBLE);
			// The head has three fixed slots: entries beyond the third are not shown, and any
			// unused slot is hidden.
			final int[] headLayouts = new int[] { R.id.player_course_head1_layout, R.id.player_course_head2_layout, R.id.player_course_head3_layout };
			for (int i = 0; i < headLayouts.length; i++) {
				View itemView = headLayout.findViewById(headLayouts[i]);
				if (i < head.size()) {
					itemView.setVisibility(View.VISIBLE);
					GoodsDetail.Section info = head.get(i);
					loadImage(itemView, R.id.course_head_logo_imageview, info.getPic());
					setTextById(itemView, R.id.course_head_title_textview, info.getTitle());
					setTextById(itemView, R.id.course_head_desc_textview, info.getDescription());
				} else {
					itemView.setVisibility(View.GONE);
				}
			}
		}

		ArrayList<GoodsDetail.Section> body = courseInfo.getBody();
		ViewGroup bodyLayout = (ViewGroup) view.findViewById(R.id.player_course_body_layout);
		// Body rows are inflated per entry, so old rows are removed first to keep a reload from
		// stacking duplicates.
		bodyLayout.removeAllViews();
		if (body == null || body.isEmpty()) {
			bodyLayout.setVisibility(View.GONE);
		} else {
			bodyLayout.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (int i = 0; i < body.size(); i++) {
				View itemView = inflater.inflate(R.layout.item_course_body, bodyLayout, false);
				GoodsDetail.Section info = body.get(i);
				setTextById(itemView, R.id.course_body_title_textview, info.getTitle());
				setTextById(itemView, R.id.course_body_desc_textview, info.getDescription());
				bodyLayout.addView(itemView);
			}
		}

		GoodsDetail.GiftSection foot = courseInfo.getFoot();
		View footLayout = view.findViewById(R.id.player_course_foot_layout);
		if (foot == null) {
			footLayout.setVisibility(View.GONE);
		} else {
			footLayout.setVisibility(View.VISIBLE);
			setTextById(footLayout, R.id.player_course_foot_title_textview, foot.getTitle());
			setTextById(footLayout, R.id.player_course_foot_desc_textview, foot.getDescription());
			ArrayList<GoodsDetail.Section> gifts = foot.getGiftList();
			View giftLayout = footLayout.findViewById(R.id.player_course_gift_layout);
			if (gifts == null || gifts.isEmpty()) {
				giftLayout.setVisibility(View.GONE);
			} else {
				giftLayout.setVisibility(View.VISIBLE);
				// Gifts reuse the same three-slot pattern as the head.
				final int[] footLayouts = new int[] { R.id.player_course_foot1_layout, R.id.player_course_foot2_layout, R.id.player_course_foot3_layout };
				for (int i = 0; i < footLayouts.length; i++) {
					View itemView = giftLayout.findViewById(footLayouts[i]);
					if (i < gifts.size()) {
						itemView.setVisibility(View.VISIBLE);
						GoodsDetail.Section gift = gifts.get(i);
						ImageView imageView = (ImageView) itemView.findViewById(R.id.course_foot_logo_imageview);
						ImageLoaderHelper.display(gift.getPic(), imageView);
						// Once the width is known, set the height to 60% of it
						ViewUtil.attachGlobalLayoutListener(imageView, new ViewUtil.OnceGlobalLayoutListener() {
							@Override
							public boolean checkLayout(View view) {
								// Returns true only after the height is set; for example, a
								// 200-pixel-wide image becomes 120 pixels tall. While the width is
								// still zero it returns false.
								if (view.getWidth() > 0) {
									ViewGroup.LayoutParams params = view.getLayoutParams();
									params.height = (int) (view.getWidth() * 0.6);
									view.requestLayout();
									return true;
								}
								return false;
							}
						});
						setTextById(itemView, R.id.course_foot_desc_textview, gift.getTitle());
					} else {
						itemView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void onDataLoaded() {
		// goods is shared with the base class and with the show methods. When the response carries
		// no goods, the previous content is left untouched.
		goods = mData.getGoodsInfo();
		if (goods == null)
			return;
		showPurchase();
		showCourseInfo();
		bindBuyers();
		bindBuyAction();
	}

	@Override
	protected void startPurchase(PlayerDetailActivity activity) {
		// Hands the activity's player detail and the current goods to the purchase screen.
		startActivity(BuyCourseActivity.createIntent(activity, activity.getPlayerDetail(), goods));
	}

	@Override
	protected boolean updateBuyButton(TextView button) {
		String text = null;
		if (!goods.isStarted()) {
			text = "即将发售";
		} else if (goods.isEnded()) {
			text = "报名已截止";
		} else if (goods.isSoldOut()) {
			text = "报名已满";
		}
		boolean reachable;
		if (text != null) {
			button.setText(text);
			button.setBackgroundColor(getResources().getColor(R.color.main_gray));
			reachable = false;
		} else {
			button.setText("立即报名");
			button.setBackgroundColor(ThemeColors.mainColor);
			reachable = true;
		}
		return reachable;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// refreshLayout belongs to the base class. The course layout is inflated into its
		// scrollable child, and the wrapper becomes the fragment's root view.
		refreshLayout = new PullToRefreshNestedScrollView(inflater.getContext());
		inflater.inflate(R.layout.fragment_course, refreshLayout.getRefreshableView(), true);
		return refreshLayout;
	}
}
