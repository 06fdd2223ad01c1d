package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh around a {@link HeaderRecyclerView}. Subclasses supply the layout manager
 * ({@link #createLayoutManager(Context, AttributeSet)}), the header layout params ({@link #setFixedViewLayoutParams(View, boolean)}) and
 * recompute the pull readiness flags in {@link #updateReadyForPull()}.
 */
public abstract class PullToRefreshRecyclerView extends PullToRefreshBase<HeaderRecyclerView> {

	// No initializers: these are set from the super constructor, through createRefreshableView.
	protected RecyclerView.LayoutManager layoutManager;
	protected HeaderRecyclerView recyclerView;
	/** ready for a pull from the start */
	protected boolean readyForPullStart;
	/** ready for a pull from the end */
	protected boolean readyForPullEnd;

	public PullToRefreshRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final HeaderRecyclerView createRefreshableView(Context context, AttributeSet attrs) {
		recyclerView = new HeaderRecyclerView(context, null) {
			@Override
			protected void setFixedViewLayoutParams(View view, boolean matchParent) {
				PullToRefreshRecyclerView.this.setFixedViewLayoutParams(view, matchParent);
			}
		};
		setUpLayoutManager(context, attrs);
		return recyclerView;
	}

	protected abstract void setFixedViewLayoutParams(View view, boolean matchParent);

	protected void setUpLayoutManager(Context context, AttributeSet attrs) {
		layoutManager = createLayoutManager(context, attrs);
		recyclerView.setLayoutManager(layoutManager);
	}

	protected abstract RecyclerView.LayoutManager createLayoutManager(Context context, AttributeSet attrs);

	public RecyclerView.LayoutManager getLayoutManager() {
		return layoutManager;
	}

	public RecyclerView.LayoutManager p() {
		return layoutManager;
	}

	public abstract void updateReadyForPull();

	@Override
	protected boolean isReadyForPullStart() {
		updateReadyForPull();
		return readyForPullStart;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		updateReadyForPull();
		return readyForPullEnd;
	}
}
