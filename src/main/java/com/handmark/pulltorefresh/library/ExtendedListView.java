/*
 * A ListView that floats an optional panel beside the vertical scroll bar thumb and tells a
 * listener which item the thumb is over. The panel is never added as a child: onMeasure, onLayout
 * and dispatchDraw measure, place and draw it by hand, and onScroll moves it to the thumb's
 * center. awakenScrollBars shows it and schedules fadeOutRunnable, whose out animation hides it
 * again when it ends. The view registers itself as its own scroll listener and forwards every
 * callback to the listener set through setOnScrollListener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

public class ExtendedListView extends ListView implements AbsListView.OnScrollListener {

	public static interface OnPositionChangedListener {
		public void onPositionChanged(ExtendedListView listView, int position, View scrollBarPanel);
		public void onScrollBarPanelMoved(ExtendedListView listView, int panelTop, View scrollBarPanel,int firstVisibleItem,int visibleItemCount);

	}

	/**
	 * Caller's listener, kept apart because the list's real scroll listener stays this view.
	 */
	private OnScrollListener onScrollListener = null;

	private OnPositionChangedListener positionChangedListener;
	private View scrollBarPanel = null;
	/**
	 * Top edge of the panel, recomputed on each scroll and reused by onLayout.
	 */
	private int scrollBarPanelTop = 0;
	/**
	 * Position last sent to onPositionChanged; -1 before any report so the first match always
	 * fires.
	 */
	private int lastPosition = -1;

	private Animation inAnimation = null;
	private Animation outAnimation = null;

	private final Handler handler = new Handler();
	/**
	 * Only starts the out animation; the panel is set GONE by that animation's end listener.
	 */
	private final Runnable fadeOutRunnable = new Runnable() {
		@Override
		public void run() {
			if (ExtendedListView.this.outAnimation != null) {
				ExtendedListView.this.scrollBarPanel.startAnimation(ExtendedListView.this.outAnimation);
			}
		}
	};

	/**
	 * Saved by onMeasure so onScroll can remeasure the panel after its content changes.
	 */
	private int heightMeasureSpec, widthMeasureSpec;

	public ExtendedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setOnScrollListener(this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedListView);
		// -1 means no panel attribute was given, so no panel is inflated.
		int scrollBarPanelId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanel,-1);
			int inAnimationId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanelInAnimation,R.anim.in_animation);
			int outAnimationId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanelOutAnimation,R.anim.out_animation);
		typedArray.recycle();

		if (scrollBarPanelId != -1) {
			this.setScrollBarPanel(scrollBarPanelId);
		}

		// The out animation gets the system scroll bar fade duration so the panel fades with the
		// bar.
		int fadeOutTime = ViewConfiguration.getScrollBarFadeDuration();
		if (inAnimationId > 0) {
			this.inAnimation = AnimationUtils.loadAnimation(this.getContext(), inAnimationId);
		}
		if (outAnimationId > 0) {
			this.outAnimation = AnimationUtils.loadAnimation(this.getContext(), outAnimationId);
			this.outAnimation.setDuration(fadeOutTime);
			this.outAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					if (ExtendedListView.this.scrollBarPanel != null) {
						ExtendedListView.this.scrollBarPanel.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	protected boolean awakenScrollBars(int startFadeDelay, boolean invalidate) {
		// Acts only when the framework actually woke the scroll bars.
		boolean result = super.awakenScrollBars(startFadeDelay, invalidate);
		if (result && this.scrollBarPanel != null) {
			if (this.scrollBarPanel.getVisibility() == View.GONE) {
				this.scrollBarPanel.setVisibility(View.VISIBLE);
				if (this.inAnimation != null) {
					this.scrollBarPanel.startAnimation(this.inAnimation);
				}
			}
			// Removing the pending run first means only the latest wake-up schedules the fade, so
			// continued scrolling keeps the panel visible.
			this.handler.removeCallbacks(this.fadeOutRunnable);
			this.handler.postAtTime(this.fadeOutRunnable, AnimationUtils.currentAnimationTimeMillis() + startFadeDelay);
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (this.scrollBarPanel != null && this.scrollBarPanel.getVisibility() == View.VISIBLE) {
			// The panel is not in the child list, so without this call the ListView would never
			// draw it.
			drawChild(canvas, this.scrollBarPanel, this.getDrawingTime());
		}
	}

	public View getScrollBarPanel() {
		return this.scrollBarPanel;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the pending fade so it does not run after the view leaves the window.
		this.handler.removeCallbacks(this.fadeOutRunnable);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (this.scrollBarPanel != null) {
			// Right-aligned, leaving room for the vertical scroll bar.
			int startLeft = getMeasuredWidth() - this.scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
			int startTop = this.scrollBarPanelTop;

			this.scrollBarPanel.layout(startLeft, startTop, startLeft + this.scrollBarPanel.getMeasuredWidth(), startTop + this.scrollBarPanel.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// The panel is measured only once an adapter exists.
		if (this.scrollBarPanel != null && this.getAdapter() != null) {
			this.widthMeasureSpec = widthMeasureSpec;
			this.heightMeasureSpec = heightMeasureSpec;
			this.measureChild(this.scrollBarPanel, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.positionChangedListener != null && this.scrollBarPanel != null && totalItemCount > 0) {
			int verticalScrollBarWidth = this.getVerticalScrollbarWidth();
			// Thumb length is height times extent over range: height 1000, extent 200 and range
			// 1000 give 200. The offset maps scroll offset 400 of a scrollable 800 into the free
			// 800 px, giving 400 and a center of 500. When range equals extent and offset is 0 the
			// float division gives NaN, which Math.round turns into 0.
			int thumbLength = Math.round((float)this.getMeasuredHeight() * this.computeVerticalScrollExtent() / this.computeVerticalScrollRange());
			int thumbOffset = Math.round((float)(this.getMeasuredHeight() - thumbLength) * this.computeVerticalScrollOffset() /
					(this.computeVerticalScrollRange() - this.computeVerticalScrollExtent()));

			// Enforces a minimum thumb length of twice the scroll bar width before the center is
			// taken.
			int thumbLimit = verticalScrollBarWidth * 2;
			if (thumbLength < thumbLimit) {
				thumbLength = thumbLimit;
			}
			int thumbCenter = thumbOffset + thumbLength / 2;

			int count = this.getChildCount();
			// Finds the visible child whose span contains the thumb center; the strict comparisons
			// mean a center exactly on a boundary matches neither neighbor.
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (child != null && thumbCenter > child.getTop() && thumbCenter < child.getBottom()) {
					// The listener fires only on a change of position, and the panel is remeasured
					// right after because the listener may have changed its content.
					if (this.lastPosition != firstVisibleItem + i) {
						this.lastPosition = firstVisibleItem + i;

						this.positionChangedListener.onPositionChanged(this, this.lastPosition, this.scrollBarPanel);
						this.measureChild(this.scrollBarPanel, this.widthMeasureSpec, this.heightMeasureSpec);
					}
					break;
				}
			}

			// Centers the panel on the thumb and lays it out directly, so it moves without waiting
			// for a layout pass.
			this.scrollBarPanelTop = thumbCenter - (this.scrollBarPanel.getMeasuredHeight() / 2);

			int startLeft = getMeasuredWidth() - this.scrollBarPanel.getMeasuredWidth() - getVerticalScrollbarWidth();
			int startTop = this.scrollBarPanelTop;

			this.scrollBarPanel.layout(startLeft, startTop, startLeft + this.scrollBarPanel.getMeasuredWidth(), startTop + this.scrollBarPanel.getMeasuredHeight());

			this.positionChangedListener.onScrollBarPanelMoved(this, this.scrollBarPanelTop, this.scrollBarPanel,firstVisibleItem,visibleItemCount);
		}

		// The external listener is called on every scroll, whether or not a panel is set.
		if (this.onScrollListener != null) {
			this.onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.onScrollListener != null) {
			this.onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnPositionChangedListener(OnPositionChangedListener listener) {
		this.positionChangedListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Does not call super, so the list keeps this view as its scroll listener.
		this.onScrollListener = listener;
	}

	public void setScrollBarPanel(int layoutResource) {
		// Inflated with this as parent but not attached, so the panel gets layout params without
		// becoming a child.
		this.setScrollBarPanel(LayoutInflater.from(this.getContext()).inflate(layoutResource, this, false));
	}

	public void setScrollBarPanel(View view) {
		this.scrollBarPanel = view;
		// Starts hidden; awakenScrollBars shows it on the next scroll bar wake-up.
		this.scrollBarPanel.setVisibility(View.GONE);

		requestLayout();
	}
}
