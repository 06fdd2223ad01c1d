/*
 * Places a scrolling child between two hidden progress bars and turns an edge drag into a refresh.
 * onInterceptTouchEvent claims a gesture that moves past the touch slop toward an edge the mode
 * allows and the subclass reports ready. onTouchEvent then shifts the child by half the finger
 * travel through setPull and applyPull. On release, a shift of at least the threshold shows an
 * indicator and calls the listener. Both handlers ignore touches while refreshing, which lasts
 * until onRefreshComplete.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Holds a scrolling view between a start and an end indicator. Pulling the view past its start
 * (or its end, as the mode allows) further than the threshold and letting go starts a refresh:
 * the indicator spins and the listener is called, until {@link #onRefreshComplete()}.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static enum Orientation {
		VERTICAL, HORIZONTAL
	}

	public static interface OnRefreshListener<V extends View> {
		public void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends View> {
		public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float FRICTION = 2.0F;
	private static final int THRESHOLD_DP = 60;

	private T refreshableView;
	private ProgressBar startIndicator;
	private ProgressBar endIndicator;

	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	private final int touchSlop;
	private final int threshold;
	private boolean refreshing;
	private boolean beingDragged;
	private boolean pullFromStart;
	private float initialMotion, initialMotionOther;
	/**
	 * Current shift of the child in pixels: zero or positive from the start, zero or negative from
	 * the end.
	 */
	private float pull;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts 60 dp to pixels, so at density 2.0 the threshold is 120 px and the indicators
		// get 20 px padding. It must be set before createIndicator runs.
		threshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);

		refreshableView = createRefreshableView(context, attrs);
		// The direction is read after createRefreshableView, so a subclass whose direction depends
		// on state set there already has that state.
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
		setGravity(Gravity.CENTER);

		startIndicator = createIndicator(context);
		endIndicator = createIndicator(context);
		addView(startIndicator);
		// Zero size along the axis with weight 1 lets the child fill whatever space the indicators
		// leave, and a GONE indicator takes no space.
		addView(refreshableView, vertical ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1)
				: new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		addView(endIndicator);
	}

	private ProgressBar createIndicator(Context context) {
		ProgressBar indicator = new ProgressBar(context);
		int padding = threshold / 6;
		indicator.setPadding(padding, padding, padding, padding);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	/** Creates the view that scrolls inside this layout; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public abstract Orientation getPullToRefreshScrollDirection();

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	/** Shows the refreshing state without calling the listener (the caller is already loading). */
	public final void setRefreshing() {
		// Any mode but PULL_FROM_END shows the start indicator, including BOTH and DISABLED.
		showRefreshing(mode != Mode.PULL_FROM_END);
	}

	public final void onRefreshComplete() {
		refreshing = false;
		startIndicator.setVisibility(View.GONE);
		endIndicator.setVisibility(View.GONE);
	}

	private void showRefreshing(boolean fromStart) {
		refreshing = true;
		(fromStart ? startIndicator : endIndicator).setVisibility(View.VISIBLE);
	}

	private boolean allowsStart() {
		return mode == Mode.PULL_FROM_START || mode == Mode.BOTH;
	}

	private boolean allowsEnd() {
		return mode == Mode.PULL_FROM_END || mode == Mode.BOTH;
	}

	private float motion(MotionEvent event, boolean alongScroll) {
		boolean vertical = getPullToRefreshScrollDirection() == Orientation.VERTICAL;
		return vertical == alongScroll ? event.getY() : event.getX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotion = motion(event, true);
			initialMotionOther = motion(event, false);
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = motion(event, true) - initialMotion;
			float otherDiff = Math.abs(motion(event, false) - initialMotionOther);
			// A drag starts only when the move along the axis passes the slop and outweighs the
			// move across it. For example, with a slop of 16, a move of 30 px down and 10 px
			// sideways starts a pull from the start if the child is ready.
			if (!beingDragged && Math.abs(diff) > touchSlop && Math.abs(diff) > otherDiff) {
				if (diff > 0 && allowsStart() && isReadyForPullStart()) {
					beingDragged = true;
					pullFromStart = true;
				} else if (diff < 0 && allowsEnd() && isReadyForPullEnd()) {
					beingDragged = true;
					pullFromStart = false;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || refreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialMotion = motion(event, true);
			initialMotionOther = motion(event, false);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (beingDragged) {
				setPull(motion(event, true));
				return true;
			}
			// An unclaimed move goes through the intercept check, which may start the drag from
			// the down coordinates saved above.
			return onInterceptTouchEvent(event);
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				// Only UP carries a final position; a cancel keeps the last pull.
				if (event.getActionMasked() == MotionEvent.ACTION_UP) {
					setPull(motion(event, true));
				}
				// With a 120 px threshold, 300 px of finger travel gives a pull of 150 and
				// refreshes, while 200 px gives 100 and only springs back.
				boolean release = Math.abs(pull) >= threshold;
				pull = 0;
				applyPull();
				if (release) {
					startRefresh(pullFromStart);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void setPull(float position) {
		float distance = (position - initialMotion) / FRICTION;
		// Clamping keeps a drag that reverses past its start at zero instead of moving the child
		// toward the other edge.
		pull = pullFromStart ? Math.max(0, distance) : Math.min(0, distance);
		applyPull();
	}

	private void applyPull() {
		if (getPullToRefreshScrollDirection() == Orientation.VERTICAL) {
			refreshableView.setTranslationY(pull);
		} else {
			refreshableView.setTranslationX(pull);
		}
	}

	private void startRefresh(boolean fromStart) {
		showRefreshing(fromStart);
		// The two setters clear each other, so at most one listener is set here.
		if (onRefreshListener2 != null) {
			if (fromStart) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		} else if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		}
	}
}
