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
	protected void a(View view, boolean matchParent) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		
		int widthSpec = ViewGroup.LayoutParams.WRAP_CONTENT;
		int heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
		if(getPullToRefreshScrollDirection() == PullToRefreshBase.Orientation.HORIZONTAL) {
			widthSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT ;
			heightSpec = ViewGroup.LayoutParams.MATCH_PARENT;
		} else {
			widthSpec = ViewGroup.LayoutParams.MATCH_PARENT;
			heightSpec = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		view.setLayoutParams(new GridLayoutManager.LayoutParams(widthSpec, heightSpec));
	}

	private GridLayoutManager g;

	@Override
	protected void b(Context context, AttributeSet attrs) {
		super.b(context, attrs);

		g = (GridLayoutManager) b;
		g.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			
			@Override
			public int getSpanSize(int position) {
				// header, footer and empty rows span the full width
				if(PullToRefreshGridRecyclerView.this.c.d != null && !PullToRefreshGridRecyclerView.this.c.a(position)) {
					return g.getSpanCount();
				}
				 return 1;
			}
		});
	}

	protected final GridLayoutManager c(Context context, AttributeSet attrs) {
		return new GridLayoutManager(context, attrs, 0, 0);
	}


	@Override
	protected RecyclerView.LayoutManager d(Context context, AttributeSet attrs) {
		return c(context, attrs);
	}

	@Override
	public GridLayoutManager getLayoutManager() {
		return g;
	}

	@Override
	public PullToRefreshBase.Orientation getPullToRefreshScrollDirection() {
		return ((GridLayoutManager) b).getOrientation() == GridLayoutManager.HORIZONTAL ? PullToRefreshBase.Orientation.HORIZONTAL : PullToRefreshBase.Orientation.VERTICAL;
	}

	public GridLayoutManager n() {
		return null;
	}

	@Override
	public void o() {
		int itemCount = g.getItemCount();
		int firstVisiblePosition = g.findFirstVisibleItemPosition();

		if(firstVisiblePosition < 0) {
			d = itemCount == 0;
		} else if(firstVisiblePosition == 0) {
			View firstVisibleChild = g.findViewByPosition(firstVisiblePosition);
			ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) firstVisibleChild.getLayoutParams();
			if(g.getOrientation() == GridLayoutManager.VERTICAL) {
				d = g.getDecoratedTop(firstVisibleChild) - mayParams.topMargin == 0;
			} else {
				d = firstVisibleChild.getLeft() - mayParams.leftMargin == 0;
			}
		} else {
			d = false;
		}

		if(d) {
			e = false;
		} else {
			firstVisiblePosition = g.findLastVisibleItemPosition();
			if(firstVisiblePosition == itemCount - 1) {
				View lastVisibleChild = g.findViewByPosition(firstVisiblePosition);
				ViewGroup.MarginLayoutParams mayParams = (ViewGroup.MarginLayoutParams) lastVisibleChild.getLayoutParams();
				if(g.getOrientation() == GridLayoutManager.VERTICAL) {
					e = g.getDecoratedBottom(lastVisibleChild) + mayParams.bottomMargin == c.getBottom();
				} else {
					e = g.getDecoratedRight(lastVisibleChild) + mayParams.rightMargin == c.getRight();
				}
			} else {
				e = false;
			}
		}
	}

	@Override
	public android.support.v7.widget.RecyclerView.LayoutManager p() {
		return n();
	}

}
