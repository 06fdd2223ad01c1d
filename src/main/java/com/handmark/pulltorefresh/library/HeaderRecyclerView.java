/*
 * A RecyclerView base class that shows fixed header views, footer views and an optional empty view
 * around the rows of the caller's adapter. setAdapter wraps that adapter in HeaderViewAdapter,
 * which shares this view's header and footer lists, gives each fixed view its own negative view
 * type, and shifts content positions by the header count before delegating. An observer on the
 * wrapped adapter relays its changes and tracks its item count so the empty row can be swapped in
 * and out. Subclasses supply layout params for fixed views through setFixedViewLayoutParams.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.util.DensityUtil;
import com.common.lib.widget.DividerDrawable;
import com.common.lib.widget.ListDividerDecoration;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class HeaderRecyclerView extends RecyclerView {

	/**
	 * Marks holders of headers, footers and the empty view so onBindViewHolder skips them.
	 */
	private static class FixedViewHolder extends ViewHolder {

		public FixedViewHolder(View itemView) {
			super(itemView);
		}
	}

	protected static class HeaderViewAdapter extends Adapter<ViewHolder> {

		private final Adapter wrappedAdapter;
		private final ArrayList<View> headers;
		private final ArrayList<View> footers;
		private final View emptyView;
		private final AdapterDataObserver observer = new AdapterDataObserver() {

			@Override
			public void onChanged() {
				notifyDataSetChanged();
				wrappedCount = wrappedAdapter.getItemCount();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				// While the empty view shows, the first insert replaces the single empty row, so a
				// full refresh is used instead of an insert notice.
				if(wrappedCount == 0 && emptyView != null) {
					notifyDataSetChanged();
				} else {
					notifyItemRangeInserted(positionStart, itemCount);
				}
				wrappedCount = wrappedAdapter.getItemCount();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				// When removal leaves the wrapped adapter empty the empty row must reappear, which
				// a plain removal notice would not produce.
				if(wrappedAdapter.getItemCount() == 0 && emptyView != null) {
					notifyDataSetChanged();
				} else {
					notifyItemRangeRemoved(positionStart, itemCount);
				}
				wrappedCount = wrappedAdapter.getItemCount();
			}
		};
		/**
		 * Wrapped item count as of the last relayed insert, removal or full change; starts at 0.
		 */
		private int wrappedCount;
		
		protected HeaderViewAdapter(Adapter wrappedAdapter, View emptyView, ArrayList<View> headers, ArrayList<View> footers) {
			super();
			if(wrappedAdapter == null) {
				throw new IllegalArgumentException("adapter can not be null");
			}
			this.wrappedAdapter = wrappedAdapter;
			// Removed again by unregisterObserver, which setAdapter calls before replacing the
			// wrapper.
			this.wrappedAdapter.registerAdapterDataObserver(this.observer);

			this.emptyView = emptyView;
			if(headers == null) {
				this.headers = new ArrayList<View>();
			} else {
				// The lists are shared, so views added to the outer view later show up after a
				// data-set change.
				this.headers = headers;
			}
			if(footers == null) {
				this.footers = new ArrayList<View>();
			} else {
				this.footers = footers;
			}
			try {
				// Copies the wrapped adapter's stable-ids flag by reflection; if the field is
				// missing or inaccessible the exception is swallowed and the flag keeps its
				// default.
				Field  field = Adapter.class.getDeclaredField("mHasStableIds");
				field.setAccessible(true);
				field.set(this, field.get(wrappedAdapter));
			} catch(Exception e) {
			}
		}
		
		protected void unregisterObserver() {
			this.wrappedAdapter.unregisterAdapterDataObserver(this.observer);
		}


		/**
		 * With 2 headers and 5 wrapped items, positions 2 to 6 are content; an empty wrapped
		 * adapter makes every position non-content, the empty row included.
		 */
		public boolean isContentPosition(int position) {
			int itemCount = wrappedAdapter.getItemCount();
			int contentPosition = position - headers.size();
			return itemCount > 0 && contentPosition >= 0 && contentPosition < itemCount;
		}
		
		public int getHeaderCount() {
			return headers.size();
		}
		
		public int getFooterCount() {
			return footers.size();
		}

		@Override
		public int getItemCount() {
			// One row stands in for the content when the wrapped adapter is empty and an empty
			// view exists; 1 header, 1 footer and 0 items give 3.
			return getHeaderCount() + getFooterCount() + (wrappedAdapter.getItemCount() == 0 && emptyView != null ? 1 : wrappedAdapter.getItemCount());
		}
		

		@Override
		public long getItemId(int position) {
			return isContentPosition(position) ? wrappedAdapter.getItemId(position - getHeaderCount()) : NO_ID;
		}

		@Override
		public int getItemViewType(int position) {
			int headerItemCount = getHeaderCount();
			if(position < headerItemCount) {
				// Header i gets type -(0x20000 + i), so each fixed view has a distinct type and
				// its holder is never reused for another view.
				return -(0x00020000 + position);
			}
			int itemCount = getItemCount();
			int footerItemCount = getFooterCount();
			if(position >= itemCount - footerItemCount) {
				// Footer index is position minus the first footer position: with 1 header, 2
				// footers and 3 items the count is 6, and position 5 is footer 1, type -(0x40001).
				return -(0x00040000 + position + footerItemCount - itemCount);				
			}
			if(emptyView != null && wrappedAdapter.getItemCount() == 0 && position == headerItemCount) {
				return -0x00010000;
			}
			// Wrapped types pass through unchanged, so the wrapped adapter must not return
			// negative types matching these codes.
			return wrappedAdapter.getItemViewType(position - headerItemCount);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			wrappedAdapter.onAttachedToRecyclerView(recyclerView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if(holder instanceof FixedViewHolder) {
				return;
			}
			// Content positions are shifted back to the wrapped adapter's numbering.
			wrappedAdapter.onBindViewHolder(holder, position - getHeaderCount());
		}

		@SuppressWarnings("unchecked")
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Decodes the negative types from getItemViewType back to the empty, header or footer
			// view.
			if(viewType < 0) {
				int type = -viewType;
				if(type == 0x00010000) {
					return new FixedViewHolder(emptyView);					
				}
				if((type & 0x00020000) == 0x00020000) {
					return new FixedViewHolder(headers.get(type - 0x00020000));
				}
				if((type & 0x00040000) == 0x00040000) {
					return new FixedViewHolder(footers.get(type - 0x00040000));
				}
			}
			return wrappedAdapter.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onFailedToRecycleView(ViewHolder holder) {
			return wrappedAdapter.onFailedToRecycleView(holder);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			wrappedAdapter.onViewAttachedToWindow(holder);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			wrappedAdapter.onViewDetachedFromWindow(holder);
		}


		@SuppressWarnings("unchecked")
		@Override
		public void onViewRecycled(ViewHolder holder) {
			wrappedAdapter.onViewRecycled(holder);
		}
	}
	
	/**
	 * Owned by this view and shared with every wrapper it builds.
	 */
	protected ArrayList<View> headers = new ArrayList<View>();
	protected ArrayList<View> footers = new ArrayList<View>();

	protected View     emptyView;
	protected HeaderViewAdapter  headerAdapter;
	
	public HeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListDividerDecoration.ItemFilter createDividerFilter() {
		return new ListDividerDecoration.ItemFilter() {
			
			@Override
			public boolean shouldDraw(RecyclerView view, View item, int position) {
				// Restricts divider drawing to content rows.
				return HeaderRecyclerView.this.isContentPosition(position);
			}
		};
	}
	
	public ListDividerDecoration createDivider(float insetLeftDp,float insetRightDp,int lineColorRes,float dipHeight) {
		DividerDrawable drawable = new DividerDrawable(getContext(), insetLeftDp,insetRightDp,lineColorRes);
		drawable.setIntrinsicHeight(DensityUtil.dpToPx(getContext(), dipHeight));
		
		return new ListDividerDecoration(drawable);
	}
	
	public void addHeaderView(View view) {
		this.headers.add(view);
		// Passes false, unlike setEmptyView, which passes true for the empty view.
		setFixedViewLayoutParams(view, false);
		
		if(this.headerAdapter != null) {
			// Every later row shifts by one, so a full refresh is used.
			this.headerAdapter.notifyDataSetChanged();
		}
	}


	protected abstract void setFixedViewLayoutParams(View view,boolean matchParent);

	public boolean isContentPosition(int position) {
		// False before any adapter is set.
		return this.headerAdapter != null && this.headerAdapter.isContentPosition(position);
	}

	public void addDivider(float insetLeftDp,float insetRightDp,int lineColorRes,float dipHeight) {
		ListDividerDecoration lineDecoration = createDivider(insetLeftDp,insetRightDp,lineColorRes,dipHeight);
		
		lineDecoration.setItemFilter(createDividerFilter());

		addItemDecoration(lineDecoration);
	}

	public int getFooterCount() {
		return headerAdapter == null ? 0 : headerAdapter.getFooterCount();
	}
	
	public int getHeaderCount() {
		return headerAdapter == null ? 0 : headerAdapter.getHeaderCount();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if(headerAdapter != null) {
			// Stops the old wrapper from relaying changes of the adapter it wrapped.
			headerAdapter.unregisterObserver();
		}
		
		headerAdapter = new HeaderViewAdapter(adapter,emptyView,headers,footers);
		super.setAdapter(headerAdapter);
	}
	
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		setFixedViewLayoutParams(emptyView, true);
		if(headerAdapter != null) {
			// The empty view is fixed when a wrapper is built, so the current wrapped adapter is
			// wrapped again to pick it up.
			setAdapter(headerAdapter.wrappedAdapter);
		}
	}
}
