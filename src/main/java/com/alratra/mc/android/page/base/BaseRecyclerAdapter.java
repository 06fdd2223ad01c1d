/*
 * Base RecyclerView adapter over a caller-supplied list. onBindViewHolder passes each
 * BaseViewHolder its position and item, and onViewRecycled lets the holder release state.
 * Subclasses create the holders and pass mItemClickListener into them. Each holder injects its
 * annotated views and forwards row clicks to that listener.
 */
package com.alratra.mc.android.page.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.common.lib.bind.ViewInjector;

import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected LayoutInflater mInflater;
    protected List<T> mItems;
    protected OnItemClickListener mItemClickListener;

    /**
     * Returns null instead of throwing when position is at or past the end, e.g. position 3 with 3
     * items. With no list set the count is 0, so position 0 also gives null.
     */
    public T getItem(int position) {
        return getItemCount() > position ? mItems.get(position) : null;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object... objects);
    }

    /**
     * Holders take the listener in their constructor, so it must be set before the RecyclerView
     * creates holders; holders that already exist keep the old one.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    public BaseRecyclerAdapter(Context c) {
        this.mContext = c;
        this.mInflater = LayoutInflater.from(c);
    }

    /**
     * Keeps the caller's list reference, so later edits to that list reach getItem but need their
     * own notify call to be displayed.
     */
    public void setItems(List<T> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder vh = (BaseViewHolder) holder;
            vh.bindData(mContext, position, getItem(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseViewHolder) {
            BaseViewHolder vh = (BaseViewHolder) holder;
            vh.recycle();
        }
    }

    /**
     * 暂不考虑setHasStableIds()、getItemId(i)以及相关的位置方法（通过ViewHolder#getAdapterPosition()可以取得）
     */
    public static abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

        /**
         * Views are injected before a subclass constructor body runs, so subclasses can use their
         * bound fields there. The click reports the layout position, so callers whose list shows
         * header rows must subtract the header count.
         */
        public BaseViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            ViewInjector.inject(this, itemView);
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(itemView, getLayoutPosition());
                    }
                });
            }

        }

        public abstract void bindData(Context c, int position, T data);

        public void recycle() {
        }
    }
}
