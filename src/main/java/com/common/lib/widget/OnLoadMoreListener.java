package com.common.lib.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls {@link #onLoadMore()} while the list scrolls towards its end and the last visible item
 * is within the threshold of the last item. Works with LinearLayoutManager and GridLayoutManager.
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

	private final int threshold;

	public OnLoadMoreListener(int threshold) {
		this.threshold = threshold;
	}

	public abstract void onLoadMore();

	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
		if (!(manager instanceof LinearLayoutManager) || (dx <= 0 && dy <= 0)) {
			return;
		}
		int itemCount = manager.getItemCount();
		int lastVisible = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
		if (itemCount > 0 && lastVisible >= itemCount - 1 - threshold) {
			onLoadMore();
		}
	}
}
