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

	public static interface a_2 {
		public void a(ExtendedListView listView, int position, View scrollBarPanel);
		public void a(ExtendedListView listView, int panelTop, View scrollBarPanel,int firstVisibleItem,int visibleItemCount);

	}

	private OnScrollListener a = null;

	private a_2 d;
	private View b = null;
	private int c = 0;
	private int e = -1;

	private Animation f = null;
	private Animation g_3 = null;

	private final Handler h = new Handler();
	private final Runnable i = new Runnable() {
		@Override
		public void run() {
			if (ExtendedListView.this.g_3 != null) {
				ExtendedListView.this.b.startAnimation(ExtendedListView.this.g_3);
			}
		}
	};

	private int k, j;

	public ExtendedListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public ExtendedListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		super.setOnScrollListener(this);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtendedListView);
		int scrollBarPanelId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanel,-1);
			int inAnimationId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanelInAnimation,R.anim.in_animation);
			int outAnimationId = typedArray.getResourceId(R.styleable.ExtendedListView_scrollBarPanelOutAnimation,R.anim.out_animation);
		typedArray.recycle();

		if (scrollBarPanelId != -1) {
			this.setScrollBarPanel(scrollBarPanelId);
		}

		int fadeOutTime = ViewConfiguration.getScrollBarFadeDuration();
		if (inAnimationId > 0) {
			this.f = AnimationUtils.loadAnimation(this.getContext(), inAnimationId);
		}
		if (outAnimationId > 0) {
			this.g_3 = AnimationUtils.loadAnimation(this.getContext(), outAnimationId);
			this.g_3.setDuration(fadeOutTime);
			this.g_3.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) {}
				@Override public void onAnimationRepeat(Animation animation) {}
				@Override public void onAnimationEnd(Animation animation) {
					if (ExtendedListView.this.b != null) {
						ExtendedListView.this.b.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	protected boolean awakenScrollBars(int startFadeDelay, boolean invalidate) {
		boolean result = super.awakenScrollBars(startFadeDelay, invalidate);
		if (result && this.b != null) {
			if (this.b.getVisibility() == View.GONE) {
				this.b.setVisibility(View.VISIBLE);
				if (this.f != null) {
					this.b.startAnimation(this.f);
				}
			}
			this.h.removeCallbacks(this.i);
			this.h.postAtTime(this.i, AnimationUtils.currentAnimationTimeMillis() + startFadeDelay);
		}
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (this.b != null && this.b.getVisibility() == View.VISIBLE) {
			drawChild(canvas, this.b, this.getDrawingTime());
		}
	}

	public View getScrollBarPanel() {
		return this.b;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.h.removeCallbacks(this.i);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (this.b != null) {
			int startLeft = getMeasuredWidth() - this.b.getMeasuredWidth() - getVerticalScrollbarWidth();
			int startTop = this.c;

			this.b.layout(startLeft, startTop, startLeft + this.b.getMeasuredWidth(), startTop + this.b.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (this.b != null && this.getAdapter() != null) {
			this.j = widthMeasureSpec;
			this.k = heightMeasureSpec;
			this.measureChild(this.b, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (this.d != null && this.b != null && totalItemCount > 0) {
			int verticalScrollBarWidth = this.getVerticalScrollbarWidth();
			int thumbLength = Math.round((float)this.getMeasuredHeight() * this.computeVerticalScrollExtent() / this.computeVerticalScrollRange());
			int thumbOffset = Math.round((float)(this.getMeasuredHeight() - thumbLength) * this.computeVerticalScrollOffset() /
					(this.computeVerticalScrollRange() - this.computeVerticalScrollExtent()));

			int thumbLimit = verticalScrollBarWidth * 2;
			if (thumbLength < thumbLimit) {
				thumbLength = thumbLimit;
			}
			int thumbCenter = thumbOffset + thumbLength / 2;

			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				if (child != null && thumbCenter > child.getTop() && thumbCenter < child.getBottom()) {
					if (this.e != firstVisibleItem + i) {
						this.e = firstVisibleItem + i;

						this.d.a(this, this.e, this.b);
						this.measureChild(this.b, this.j, this.k);
					}
					break;
				}
			}

			this.c = thumbCenter - (this.b.getMeasuredHeight() / 2);

			int startLeft = getMeasuredWidth() - this.b.getMeasuredWidth() - getVerticalScrollbarWidth();
			int startTop = this.c;

			this.b.layout(startLeft, startTop, startLeft + this.b.getMeasuredWidth(), startTop + this.b.getMeasuredHeight());

			this.d.a(this, this.c, this.b,firstVisibleItem,visibleItemCount);
		}

		if (this.a != null) {
			this.a.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (this.a != null) {
			this.a.onScrollStateChanged(view, scrollState);
		}
	}

	public void setOnPositionChangedListener(a_2 listener) {
		this.d = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		this.a = listener;
	}

	public void setScrollBarPanel(int layoutResource) {
		this.setScrollBarPanel(LayoutInflater.from(this.getContext()).inflate(layoutResource, this, false));
	}

	public void setScrollBarPanel(View view) {
		this.b = view;
		this.b.setVisibility(View.GONE);

		requestLayout();
	}
}
