/*
 * Pull-to-refresh over a recycler view whose LinearLayoutManager orientation sets the pull axis.
 * The base readiness checks call updateReadyForPull, which sets the start flag when the first item
 * sits flush at the start. Otherwise it sets the end flag when the last item reaches the end edge.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PullToRefreshLinearRecyclerView extends PullToRefreshRecyclerView {

	public PullToRefreshLinearRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshLinearRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void setFixedViewLayoutParams(View view, boolean matchParent) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

		int widthSpec;
		int heightSpec;
		// The cross axis always fills the list. Along the scroll axis the view fills only when
		// matchParent; otherwise it keeps its own size, or wraps when it has no params.
		if(getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL) {
			widthSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT;
			heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			heightSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		view.setLayoutParams(new RecyclerView.LayoutParams(widthSpec, heightSpec));
	}

	protected final LinearLayoutManager createLinearLayoutManager(Context context, AttributeSet attrs) {
		return new LinearLayoutManager(context, attrs, 0, 0);
	}

	@Override
	protected RecyclerView.LayoutManager createLayoutManager(Context context, AttributeSet attrs) {
		return createLinearLayoutManager(context, attrs);
	}

	@Override
	public LinearLayoutManager getLayoutManager() {
		return (LinearLayoutManager) layoutManager;
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		// The base constructor reads this after createRefreshableView, by which time layoutManager
		// is set.
		return ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL ? PullToRefreshBase.Orientation.HORIZONTAL : PullToRefreshBase.Orientation.VERTICAL;
	}

	@Override
	public void updateReadyForPull() {
		LinearLayoutManager manager = getLayoutManager();
		int itemCount = manager.getItemCount();
		int firstVisiblePosition = manager.findFirstVisibleItemPosition();

		// A negative position means no item is visible; an empty adapter then counts as ready for
		// a start pull.
		if(firstVisiblePosition < 0) {
			readyForPullStart = itemCount == 0;
		} else if(firstVisiblePosition == 0) {
			View firstVisibleChild = manager.findViewByPosition(firstVisiblePosition);
			ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) firstVisibleChild.getLayoutParams();
			if(manager.getOrientation() == LinearLayoutManager.VERTICAL) {
				// getTop is relative to the list, so 0 after subtracting the top margin means the
				// first item is not scrolled at all.
				readyForPullStart = firstVisibleChild.getTop() - mayParams.topMargin == 0;
			} else {
				readyForPullStart = firstVisibleChild.getLeft() - mayParams.leftMargin == 0;
			}
		} else {
			readyForPullStart = false;
		}

		// The start flag wins: a list whose items all fit is never ready for an end pull.
		if(readyForPullStart) {
			readyForPullEnd = false;
		} else {
			int lastVisiblePosition = manager.findLastVisibleItemPosition();
			// With 10 items the last visible must be position 9, and its decorated edge plus
			// margin must equal the list's bottom or right.
			if(lastVisiblePosition == itemCount - 1) {
				View lastVisibleChild = manager.findViewByPosition(lastVisiblePosition);
				ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) lastVisibleChild.getLayoutParams();
				if(manager.getOrientation() == LinearLayoutManager.VERTICAL) {
					readyForPullEnd = manager.getDecoratedBottom(lastVisibleChild) + mayParams.bottomMargin == recyclerView.getBottom();
				} else {
					readyForPullEnd = manager.getDecoratedRight(lastVisibleChild) + mayParams.rightMargin == recyclerView.getRight();
				}
			} else {
				readyForPullEnd = false;
			}
		}
	}
}
