/*
 * Vertical pull-to-refresh around a NestedScrollView built from the context alone. A pull from the
 * start is allowed once the view cannot scroll further up, and from the end once it cannot scroll
 * further down.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

public class PullToRefreshNestedScrollView extends PullToRefreshBase<NestedScrollView> {

	public PullToRefreshNestedScrollView(Context context) {
		super(context);
	}

	@Override
	protected NestedScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new NestedScrollView(context);
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return !getRefreshableView().canScrollVertically(-1);
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return !getRefreshableView().canScrollVertically(1);
	}
}
