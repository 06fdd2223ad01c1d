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

	private static class a_2 extends ViewHolder {

		public a_2(View itemView) {
			super(itemView);
		}
	}

	protected static class b_2 extends Adapter<ViewHolder> {

		private final Adapter a;
		private final ArrayList<View> c;
		private final ArrayList<View> d;
		private final View b;
		private final AdapterDataObserver f = new AdapterDataObserver() {

			@Override
			public void onChanged() {
				notifyDataSetChanged();
				e = a.getItemCount();
			}

			@Override
			public void onItemRangeChanged(int positionStart, int itemCount) {
				notifyItemRangeChanged(positionStart, itemCount);
			}

			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				if(e == 0 && b != null) {
					notifyDataSetChanged();
				} else {
					notifyItemRangeInserted(positionStart, itemCount);
				}
				e = a.getItemCount();
			}

			@Override
			public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
			}

			@Override
			public void onItemRangeRemoved(int positionStart, int itemCount) {
				if(a.getItemCount() == 0 && b != null) {
					notifyDataSetChanged();
				} else {
					notifyItemRangeRemoved(positionStart, itemCount);
				}
				e = a.getItemCount();
			}
		};
		private int e;
		
		protected b_2(Adapter wrappedAdapter, View emptyView, ArrayList<View> headers, ArrayList<View> footers) {
			super();
			if(wrappedAdapter == null) {
				throw new IllegalArgumentException("adapter can not be null");
			}
			this.a = wrappedAdapter;
			this.a.registerAdapterDataObserver(this.f);

			this.b = emptyView;
			if(headers == null) {
				this.c = new ArrayList<View>();
			} else {
				this.c = headers;
			}
			if(footers == null) {
				this.d = new ArrayList<View>();
			} else {
				this.d = footers;
			}
			try {
				Field  field = Adapter.class.getDeclaredField("mHasStableIds");
				field.setAccessible(true);
				field.set(this, field.get(wrappedAdapter));
			} catch(Exception e) {
			}
		}
		
		protected void a() {
			this.a.unregisterAdapterDataObserver(this.f);
		}


		public boolean a(int position) {
			int itemCount = a.getItemCount();
			int contentPosition = position - c.size();
			return itemCount > 0 && contentPosition >= 0 && contentPosition < itemCount;
		}
		
		public int b() {
			return c.size();
		}
		
		public int c() {
			return d.size();
		}

		@Override
		public int getItemCount() {
			return b() + c() + (a.getItemCount() == 0 && b != null ? 1 : a.getItemCount());
		}
		

		@Override
		public long getItemId(int position) {
			return a(position) ? a.getItemId(position - b()) : NO_ID;
		}

		@Override
		public int getItemViewType(int position) {
			int headerItemCount = b();
			if(position < headerItemCount) {
				return -(0x00020000 + position);
			}
			int itemCount = getItemCount();
			int footerItemCount = c();
			if(position >= itemCount - footerItemCount) {
				return -(0x00040000 + position + footerItemCount - itemCount);				
			}
			if(b != null && a.getItemCount() == 0 && position == headerItemCount) {
				return -0x00010000;
			}
			return a.getItemViewType(position - headerItemCount);
		}

		@Override
		public void onAttachedToRecyclerView(RecyclerView recyclerView) {
			a.onAttachedToRecyclerView(recyclerView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			if(holder instanceof a_2) {
				return;
			}
			a.onBindViewHolder(holder, position - b());
		}

		@SuppressWarnings("unchecked")
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			if(viewType < 0) {
				int type = -viewType;
				if(type == 0x00010000) {
					return new a_2(b);					
				}
				if((type & 0x00020000) == 0x00020000) {
					return new a_2(c.get(type - 0x00020000));
				}
				if((type & 0x00040000) == 0x00040000) {
					return new a_2(d.get(type - 0x00040000));
				}
			}
			return a.onCreateViewHolder(parent, viewType);
		}

		@Override
		public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
			a.onDetachedFromRecyclerView(recyclerView);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean onFailedToRecycleView(ViewHolder holder) {
			return a.onFailedToRecycleView(holder);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewAttachedToWindow(ViewHolder holder) {
			a.onViewAttachedToWindow(holder);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onViewDetachedFromWindow(ViewHolder holder) {
			a.onViewDetachedFromWindow(holder);
		}


		@SuppressWarnings("unchecked")
		@Override
		public void onViewRecycled(ViewHolder holder) {
			a.onViewRecycled(holder);
		}
	}
	
	protected ArrayList<View> b = new ArrayList<View>();
	protected ArrayList<View> c = new ArrayList<View>();

	protected View     a;
	protected b_2  d;
	
	public HeaderRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListDividerDecoration.ItemClickListener a() {
		return new ListDividerDecoration.ItemClickListener() {
			
			@Override
			public boolean shouldDraw(RecyclerView view, View item, int position) {
				return HeaderRecyclerView.this.a(position);
			}
		};
	}
	
	public ListDividerDecoration a(float strokeWidth,float dashLine,int lineColor,float dipHeight) {
		DividerDrawable drawable = new DividerDrawable(getContext(), strokeWidth,dashLine,lineColor);
		drawable.setIntrinsicHeight(DensityUtil.dpToPx(getContext(), dipHeight));
		
		return new ListDividerDecoration(drawable);
	}
	
	public void a(View view) {
		this.b.add(view);
		a(view, false);
		
		if(this.d != null) {
			this.d.notifyDataSetChanged();
		}
	}


	protected abstract void a(View view,boolean matchParent);

	public boolean a(int position) {
		return this.d != null && this.d.a(position);
	}

	public void b(float strokeWidth,float dashLine,int lineColor,float dipHeight) {
		ListDividerDecoration lineDecoration = a(strokeWidth,dashLine,lineColor,dipHeight);
		
		lineDecoration.setItemClickListener(a());

		addItemDecoration(lineDecoration);
	}

	public int getFooterCount() {
		return d == null ? 0 : d.c();
	}
	
	public int getHeaderCount() {
		return d == null ? 0 : d.b();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if(d != null) {
			d.a();
		}
		
		d = new b_2(adapter,a,b,c);
		super.setAdapter(d);
	}
	
	public void setEmptyView(View emptyView) {
		this.a = emptyView;
		a(emptyView, true);
		if(d != null) {
			setAdapter(d.a);
		}
	}
}
