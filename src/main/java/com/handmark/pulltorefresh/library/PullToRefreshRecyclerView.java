package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around a {@link HeaderRecyclerView}. Subclasses supply the layout manager
 * ({@link #d(Context, AttributeSet)}), the header layout params ({@link #a(View, boolean)}) and
 * recompute the pull readiness flags in {@link #o()}.
 */
public abstract class PullToRefreshRecyclerView extends PullToRefreshBase<HeaderRecyclerView> {

	// No initializers: these are set from the super constructor, through createRefreshableView.
	protected RecyclerView.LayoutManager b;
	protected HeaderRecyclerView c;
	/** ready for a pull from the start */
	protected boolean d;
	/** ready for a pull from the end */
	protected boolean e;

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final HeaderRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		c = new HeaderRecyclerView(context, null) {
			@Override
			protected void a(View view, boolean matchParent) {
				PullToRefreshRecyclerView.this.a(view, matchParent);
			}
		};
		b(context, attrs);
		return c;
	}

	protected abstract void a(View view, boolean matchParent);

	protected void b(Context context, AttributeSet attrs) {
		b = d(context, attrs);
		c.setLayoutManager(b);
	}

	protected abstract RecyclerView.LayoutManager d(Context context, AttributeSet attrs);

	public RecyclerView.LayoutManager getLayoutManager() {
		return b;
	}

	public RecyclerView.LayoutManager p() {
		return b;
	}

	public abstract void o();

	@Override
	protected boolean isReadyForPullStart() {
		o();
		return d;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		o();
		return e;
	}
}
