/*
 * A pull-to-refresh wrapper whose inner list uses a GridLayoutManager built from the XML
 * attributes. It gives header, footer and empty rows full-span layout params and a matching span
 * lookup, reports the scroll direction from the manager's orientation, and decides after scrolling
 * whether the grid sits flush at its start or end so a pull can begin. Start readiness is checked
 * first, and end readiness is evaluated only when the start is not ready.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PullToRefreshGridRecyclerView extends PullToRefreshRecyclerView {


	public PullToRefreshGridRecyclerView(Context context) {
		super(context);
	}

	public PullToRefreshGridRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void setFixedViewLayoutParams(View view, boolean matchParent) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		
		int widthSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
		int heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
		// Fills the cross axis; along the scroll axis only the empty view fills, while headers and
		// footers keep their own size or wrap content.
		if(getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL) {
			widthSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT ;
			heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			heightSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		view.setLayoutParams(new GridLayoutManager.LayoutParams(widthSpec, heightSpec));
	}

	private GridLayoutManager gridLayoutManager;

	@Override
	protected void setUpLayoutManager(Context context, AttributeSet attrs) {
		super.setUpLayoutManager(context, attrs);

		// The field stays null until this runs, so getLayoutManager returns null before setup.
		gridLayoutManager = (GridLayoutManager) layoutManager;
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				// header, footer and empty rows span the full width
				if(PullToRefreshGridRecyclerView.this.recyclerView.headerAdapter != null && !PullToRefreshGridRecyclerView.this.recyclerView.isContentPosition(position)) {
					return gridLayoutManager.getSpanCount();
				}
				 return 1;
			}
		});
	}

	protected final GridLayoutManager createGridLayoutManager(Context context, AttributeSet attrs) {
		// The attribute constructor reads the manager's settings, such as span count and
		// orientation, from the XML attributes; the zero style arguments apply no default style.
		return new GridLayoutManager(context, attrs, 0, 0);
	}


	@Override
	protected RecyclerView.LayoutManager createLayoutManager(Context context, AttributeSet attrs) {
		return createGridLayoutManager(context, attrs);
	}

	@Override
	public GridLayoutManager getLayoutManager() {
		return gridLayoutManager;
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return ((GridLayoutManager) layoutManager).getOrientation() == GridLayoutManager.HORIZONTAL ? PullToRefreshBase.Orientation.HORIZONTAL : PullToRefreshBase.Orientation.VERTICAL;
	}

	public GridLayoutManager n() {
		return null;
	}

	@Override
	public void updateReadyForPull() {
		int itemCount = gridLayoutManager.getItemCount();
		int firstVisiblePosition = gridLayoutManager.findFirstVisibleItemPosition();

		// No visible item: ready only when the grid has no items at all.
		if(firstVisiblePosition < 0) {
			readyForPullStart = itemCount == 0;
		} else if(firstVisiblePosition == 0) {
			View firstVisibleChild = gridLayoutManager.findViewByPosition(firstVisiblePosition);
			ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) firstVisibleChild.getLayoutParams();
			// Ready when the first item's edge, less its start margin, sits at 0.
			if(gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
				readyForPullStart = gridLayoutManager.getDecoratedTop(firstVisibleChild) - mayParams.topMargin == 0;
			} else {
				readyForPullStart = firstVisibleChild.getLeft() - mayParams.leftMargin == 0;
			}
		} else {
			readyForPullStart = false;
		}

		// Start and end readiness never hold together; the end is checked only when the start is
		// not ready.
		if(readyForPullStart) {
			readyForPullEnd = false;
		} else {
			firstVisiblePosition = gridLayoutManager.findLastVisibleItemPosition();
			// End is ready only when the last item is visible and its decorated far edge plus
			// margin matches the list's bottom or right edge.
			if(firstVisiblePosition == itemCount - 1) {
				View lastVisibleChild = gridLayoutManager.findViewByPosition(firstVisiblePosition);
				ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) lastVisibleChild.getLayoutParams();
				if(gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
					readyForPullEnd = gridLayoutManager.getDecoratedBottom(lastVisibleChild) + mayParams.bottomMargin == recyclerView.getBottom();
				} else {
					readyForPullEnd = gridLayoutManager.getDecoratedRight(lastVisibleChild) + mayParams.rightMargin == recyclerView.getRight();
				}
			} else {
				readyForPullEnd = false;
			}
		}
	}

	@Override
	public android.support.v7.widget.RecyclerView.LayoutManager p() {
		return n();
	}

}
