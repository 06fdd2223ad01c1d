/*
 * Loads a player's statistics through the hosting PlayerDetailActivity and renders four sections:
 * a market-value line chart, an ability radar in NetView, a career list with round progress bars,
 * and a table of the season's matches. loadData runs once from onActivityCreated and again on each
 * pull to refresh. Its callback stores the response in playerData, then runs showValue,
 * showAbility, showCareer and showSeason. Animations play after a pull to refresh, or once when
 * setUserVisibleHint first reports the fragment visible. progressBars is shared state: showCareer
 * refills it and playAnimations drives every bar in it.
 */
package com.alratra.mc.android.page.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.bind.ViewInjector;
import com.common.lib.callback.NetRequest;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.common.lib.util.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.player.PlayerData;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseFragment;

import java.util.ArrayList;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

@PageName(name = "球员-数据")
public class PlayerDataFragment extends BaseFragment {
	@BindView(viewId = R.id.player_career_layout)
	private LinearLayout careerLayout;
	@BindView(viewId = R.id.player_seasondata_netview)
	private NetView netView;
	@BindView(viewId = R.id.season_table_gridlayout)
	private GridLayout matchLayout;
	@BindView(viewId = R.id.linechart_view)
	private LineChartView lineChartView;
	@BindView(viewId = R.id.player_seasonlabel_textview)
	private TextView seasonLabel;

	/**
	 * refreshLayout is created in onCreateView. loadTask holds the latest request so the
	 * visibility hint can update its caching flag. animated records that the first-visibility
	 * animation has already run.
	 */
	private PullToRefreshNestedScrollView refreshLayout;
	private PlayerData playerData;
	private NetRequest<?> loadTask;
	private boolean animated = false;
	private ArrayList<RoundProgressBar> progressBars = new ArrayList<RoundProgressBar>();

	/**
	 * A pull always reloads with isUserTriggered true, which replays the animations once the new
	 * data is drawn.
	 */
	private void setupRefresh() {
		refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<NestedScrollView> refreshView) {
				loadData(true);
			}
		});
	}

	/**
	 * A color of 0 leaves the cell without a background, which keeps the odd rows in showSeason
	 * plain. Cells fill the grid in the order they are added, so callers must add them in column
	 * order.
	 */
	private void addCell(Context context, View view, int color) {
		if (color != 0)
			view.setBackgroundColor(color);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams(context, null);
		matchLayout.addView(view, params);
	}

	private void addMatchRow(Context context, PlayerData.Match match, int color) {
		// Inflated from getActivity() but added through addCell with the themed context; each club
		// logo has R.drawable.default_club as its placeholder.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_matchrecord, matchLayout, false);
		setTextById(view, R.id.match_score_textview, match.getHostScore() + " : " + match.getGuestScore());
		ImageLoaderHelper.displayWithPlaceholder(match.getHostLogo(), (ImageView) view.findViewById(R.id.match_homelogo_imageview), R.drawable.default_club);
		ImageLoaderHelper.displayWithPlaceholder(match.getGuestLogo(), (ImageView) view.findViewById(R.id.match_guestlogo_imageview), R.drawable.default_club);
		addCell(context, view, color);
	}

	private void addTextCell(Context context, String text, int color) {
		TextView view = new TextView(context);
		view.setText(text);
		addCell(context, view, color);
	}

	/**
	 * isUserTriggered is false for the initial load, so the first drawing is not animated here;
	 * setUserVisibleHint plays the animations instead.
	 */
	private void loadData(final boolean isUserTriggered) {
		refreshLayout.setRefreshing();
		PlayerDetailActivity activity = (PlayerDetailActivity) getActivity();
		loadTask = activity.getPlayerApi().getPlayerData(activity.getPlayerId(), new SimpleCallback<PlayerData>() {
			@Override
			public void onResult(NetResponse<PlayerData> response) {
				refreshLayout.onRefreshComplete();
				// Stops when the fragment has no activity or no view, because the show methods below
				// need getView() and getResources(). On error the previous content stays.
				if (response.hasError() || getActivity() == null || getView() == null) {
					return;
				}
				playerData = response.getData();
				if (playerData == null)
					return;

				showValue(false);
				showAbility();
				showCareer();
				showSeason();
				if (isUserTriggered) {
					playAnimations();
				}
			}
		});
		// While the fragment is not visible to the user, the request is flagged with
		// setResponseCached true; setUserVisibleHint keeps the flag in step afterwards.
		loadTask.setResponseCached(!getUserVisibleHint());
	}

	/**
	 * All three animations last 1000 ms. The ValueAnimator raises each progress bar's limit from 0
	 * to 1, so bars created by a later showCareer call are animated only by the next call here.
	 */
	private void playAnimations() {
		lineChartView.startDataAnimation(1000L);
		netView.startAnimation(1000L);
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1.0f).setDuration(1000L);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				for (RoundProgressBar progressBar : progressBars)
					progressBar.setToplimit(value);
			}
		});
		animator.start();
	}

	/**
	 * Needs at least two prices to draw a line; with fewer, the whole value block is hidden. The
	 * only caller passes false, so the labels use the yuan unit.
	 */
	private void showValue(boolean euro) {
		View view = getView().findViewById(R.id.player_value_layout);
		ArrayList<PlayerData.DatePrice> datePrices = playerData.getLatestPrices();
		if (datePrices == null || datePrices.size() < 2) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);

		// Prices are in units of ten thousand, matching the 万 suffix on point labels and on the
		// axis; a latest price of 350 is formatted from 3,500,000.
		String value = TradePlayerAdapter.formatInteger(datePrices.get(datePrices.size() - 1).getPrice() * 10000);
		CharSequence text = String.format("最新身价([%1$s" + (euro ? "欧" : "元") + "])", value);
		text = TextUtil.fromHtmlWithColors(text.toString(), new int[] { ThemeColors.mainColor });
		this.setTextById(R.id.player_latestvalue_textview, text);

		GradientLineChartRenderer renderer = new GradientLineChartRenderer(getActivity(), lineChartView, lineChartView);
		renderer.setGradientColors(new int[] { 0x9AFFFFFF, 0x9AFF9902 });
		lineChartView.setChartRenderer(renderer);

		int pointCount = datePrices.size();
		float max = 0;
		ArrayList<Line> lines = new ArrayList<Line>();
		ArrayList<PointValue> points = new ArrayList<PointValue>();
		ArrayList<AxisValue> axisXValues = new ArrayList<AxisValue>();
		for (int i = 0; i < pointCount; i++) {
			float y = datePrices.get(i).getPrice();
			max = Math.max(y, max);
			// Each point starts at y 0 and targets its price, so startDataAnimation lifts the line
			// up from the axis.
			PointValue point = new PointValue(i, 0);
			point.setLabel(String.valueOf((int) y) + "万");
			point.setTarget(i, y);
			points.add(point);
			axisXValues.add(new AxisValue(i).setLabel(datePrices.get(i).getDate()));
		}
		Line line = new Line(points);
		line.setColor(this.getResources().getColor(R.color.line_color));
		line.setCubic(true);
		line.setHasLabels(false);
		line.setHasLabelsOnlyForSelected(true);
		line.setHasLines(true);
		line.setHasPoints(true);
		line.setStrokeWidth(2);
		lines.add(line);

		LineChartData data = new LineChartData(lines);
		Axis axisX = new Axis().setHasLines(true);
		Axis axisY = new Axis().setHasLines(true).setMaxLabelChars(5);
		axisX.setName("时间").setValues(axisXValues).setTextSize(10).setTextColor(this.getResources().getColor(R.color.textColor_99));
		axisY.setName("单位: 万" + (euro ? "欧" : "元")).setTextSize(10).setTextColor(this.getResources().getColor(R.color.textColor_99));
		data.setAxisXBottom(axisX);
		data.setAxisYLeft(axisY);
		data.setValueLabelBackgroundAuto(false);

		data.setValueLabelBackgroundColor(ThemeColors.mainColor);
		data.setValueLabelTextSize(14);
		data.setValueLabelsTextColor(Color.WHITE);

		lineChartView.setLineChartData(data);
		// A server-supplied range overrides the range derived from the prices
		boolean hasRegulate = playerData.getRegulate() != null && playerData.getRegulate().length == 4;
		// Example: with no four-element regulate array and a highest price of 200, the range runs
		// from 0 to 210. With one, elements 0 and 1 set the bottom and the top before the 5%
		// headroom. right is the point count minus 0.8, so five points at x 0 to 4 end at 4.2.
		Viewport viewport = new Viewport();
		viewport.bottom = hasRegulate ? playerData.getRegulate()[0] : 0;
		viewport.top = (hasRegulate ? playerData.getRegulate()[1] : max) * 1.05f;
		viewport.left = 0;
		viewport.right = axisXValues.size() - 0.8f;
		lineChartView.setMaximumViewport(viewport);
		lineChartView.setCurrentViewport(viewport);
		// Automatic viewport calculation is off, so the chart keeps the range set above rather
		// than deriving one from the point values.
		lineChartView.setViewportCalculationEnabled(false);
	}

	private void showAbility() {
		// Each item is a name and a value string; a value of "85" becomes the point 0.85 with the
		// label "85".
		String[][] items = playerData.getAbility();
		if (items == null || items.length == 0) {
			seasonLabel.setVisibility(View.GONE);
			netView.setVisibility(View.GONE);
			return;
		}
		seasonLabel.setVisibility(View.VISIBLE);
		netView.setVisibility(View.VISIBLE);
		seasonLabel.setText(playerData.getAbilitySeason());
		// The radar is cleared before refilling so a reload does not add points twice. An item
		// that cannot be parsed or has fewer than two entries stops the loop and leaves the points
		// added before it; the error is only printed.
		try {
			netView.clear();
			for (String[] item : items) {
				netView.addPoint(Integer.parseInt(item[1]) / 100d, item[1], item[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showCareer() {
		// The view just before careerLayout is hidden and shown together with it.
		ArrayList<PlayerData.Career> career = playerData.getCareer();
		if (career == null || career.isEmpty()) {
			ViewUtil.getPreviousSibling(careerLayout).setVisibility(View.GONE);
			careerLayout.setVisibility(View.GONE);
			return;
		}
		ViewUtil.getPreviousSibling(careerLayout).setVisibility(View.VISIBLE);
		careerLayout.setVisibility(View.VISIBLE);
		// Views and progressBars are cleared together, so after each run the animation list holds
		// only the bars currently on screen.
		careerLayout.removeAllViews();
		progressBars.clear();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Each career entry gets a one-pixel divider in lineColor above its row, and the holder's
		// three bars are queued for playAnimations.
		for (PlayerData.Career item : career) {
			View line = new View(getActivity());
			line.setBackgroundColor(ThemeColors.lineColor);
			careerLayout.addView(line, params);
			View view = inflater.inflate(R.layout.item_seasondata, careerLayout, false);
			CareerViewHolder holder = new CareerViewHolder(view);
			holder.bind(item);
			progressBars.add(holder.match);
			progressBars.add(holder.goal);
			progressBars.add(holder.assist);
			careerLayout.addView(view);
		}
	}

	private void showSeason() {
		// The block is hidden first and shown again only when the season has at least one match.
		View view = getView().findViewById(R.id.player_seasonmatch_layout);
		view.setVisibility(View.GONE);
		PlayerData.Season season = playerData.getSeason();
		if (season == null)
			return;
		ArrayList<PlayerData.Match> matches = season.getMatchList();
		if (matches == null || matches.isEmpty())
			return;

		view.setVisibility(View.VISIBLE);
		setTextById(R.id.season_name_textview, season.getSeason() + season.getLeague());
		// Keep the six header cells, drop the previous rows
		int count = matchLayout.getChildCount();
		for (int i = count - 1; i >= 6; --i) {
			matchLayout.removeViewAt(i);
		}
		// Cells use a context themed with R.style.MathCell. Each match adds six cells, one per
		// header column: date, both clubs with the score, then getEnterTime, getShoot, getGoal and
		// getAssist. Rows 0, 2, 4 and so on get the bg_item_pressed background.
		Context context = new ContextThemeWrapper(getActivity(), R.style.MathCell);
		int color = getResources().getColor(R.color.bg_item_pressed);
		for (int i = 0; i < matches.size(); i++) {
			PlayerData.Match match = matches.get(i);
			int matchColor = i % 2 == 0 ? color : 0;
			addTextCell(context, match.getMatchDate(), matchColor);
			addMatchRow(context, match, matchColor);
			addTextCell(context, match.getEnterTime(), matchColor);
			addTextCell(context, match.getShoot(), matchColor);
			addTextCell(context, match.getGoal(), matchColor);
			addTextCell(context, match.getAssist(), matchColor);
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupRefresh();
		// The first load is not user triggered, so nothing is animated until the fragment becomes
		// visible.
		loadData(false);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The data layout is inflated into the scroll view's refreshable child, and the wrapper
		// becomes the root view.
		refreshLayout = new PullToRefreshNestedScrollView(inflater.getContext());
		inflater.inflate(R.layout.fragment_data, refreshLayout.getRefreshableView(), true);
		return refreshLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// loadTask is still null if the hint arrives before loadData. The animated flag limits the
		// visibility-triggered animation to the first time the fragment is shown.
		super.setUserVisibleHint(isVisibleToUser);
		if (loadTask != null)
			loadTask.setResponseCached(!isVisibleToUser);
		if (isVisibleToUser && !animated) {
			animated = true;
			playAnimations();
		}
	}

	/**
	 * Holds one career row; ViewInjector fills its fields from their BindView ids.
	 */
	private static class CareerViewHolder {
		@BindView(viewId = R.id.career_clublogo_imageview)
		private ImageView clubLogo;
		@BindView(viewId = R.id.career_clubname_textview)
		private TextView clubName;
		@BindView(viewId = R.id.career_match_view)
		private RoundProgressBar match;
		@BindView(viewId = R.id.career_goal_view)
		private RoundProgressBar goal;
		@BindView(viewId = R.id.career_assist_view)
		private RoundProgressBar assist;

		public CareerViewHolder(View view) {
			ViewInjector.inject(this, view);
		}

		/**
		 * getEnter, getGoal and getAssist must each hold at least two values: index 0 becomes the
		 * bar's number and index 1 its maximum.
		 */
		public void bind(PlayerData.Career item) {
			ImageLoaderHelper.displayWithPlaceholder(item.getTeamLogo(), clubLogo, R.drawable.default_club);
			clubName.setText(item.getTeamName() + " " + item.getDate());
			match.setMatchNum(item.getEnter()[0]);
			match.setRoundmax(item.getEnter()[1]);
			goal.setMatchNum(item.getGoal()[0]);
			goal.setRoundmax(item.getGoal()[1]);
			assist.setMatchNum(item.getAssist()[0]);
			assist.setRoundmax(item.getAssist()[1]);
		}
	}
}
