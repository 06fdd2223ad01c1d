/*
 * Adds a divider below RecyclerView items: each accepted item gets extra bottom space equal to the
 * divider's intrinsic height, and the divider is drawn in that space across the list's width minus
 * its padding. The optional filter decides per item, and both offset and drawing ask the same
 * check so the space and the line stay in step.
 */
package com.common.lib.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider below each item that the item filter accepts (all items when none is set).
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

	/**
	 * The decision may depend on the adapter position, the child view or the list as a whole.
	 */
	public static interface ItemFilter {
		public boolean shouldDraw(RecyclerView view, View item, int position);
	}

	private final DividerDrawable divider;
	private ItemFilter itemFilter;

	public ListDividerDecoration(DividerDrawable divider) {
		this.divider = divider;
	}

	public void setItemFilter(ItemFilter filter) {
		itemFilter = filter;
	}

	private boolean shouldDraw(RecyclerView parent, View child) {
		int position = parent.getChildAdapterPosition(child);
		// Views without an adapter position, such as ones being removed, get neither space nor a
		// divider.
		return position != RecyclerView.NO_POSITION
				&& (itemFilter == null || itemFilter.shouldDraw(parent, child, position));
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is used, so dividers sit between an item and the one after it.
		outRect.set(0, 0, 0, shouldDraw(parent, view) ? divider.getIntrinsicHeight() : 0);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		// Dividers span the content area, not the padding; the divider's own insets narrow this
		// further.
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (shouldDraw(parent, child)) {
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
				// The bottom margin and translationY keep the divider under the item while it
				// moves during animations.
				int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
				// Bounds are reset per child because the single drawable is drawn once for each
				// item.
				divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
				divider.draw(canvas);
			}
		}
	}
}
