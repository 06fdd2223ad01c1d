/*
 * Runs a pull-to-refresh list that loads pages on demand and shows them from one shared list,
 * mData, which the adapter is pointed at before every request. A pull down or the first lazy load
 * asks for a fresh page, and a pull up or a scroll near the end asks for the next one. Subclasses
 * fetch in loadData and hand each page back to onDataLoaded. The loading flag drops any request
 * made while another is running, and only onDataLoaded clears it, so every loadData call must end
 * in one onDataLoaded call, with null on failure. setupList runs from onViewCreated and needs the
 * adapter already created.
 */
package com.alratra.mc.android.page.mine.assets;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.base.LazyFragment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base for paged lists backed by mData, the same list the adapter shows. Subclasses create the
 * adapter, then call setupList, and report each page through onDataLoaded.
 */
public abstract class BaseListFragment<T extends Serializable> extends LazyFragment<ArrayList<T>, MendezApi> {
    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    protected PullToRefreshLinearRecyclerView mRefreshLayout;

    protected HeaderRecyclerView recyclerView;
    protected BaseRecyclerAdapter<T> adapter;
    /**
     * Set by requestData and cleared only by onDataLoaded; while it is true, new refresh and
     * load-more requests are ignored.
     */
    protected boolean loading = false;

    public abstract CharSequence getTitle(Context context);

    protected abstract void loadData(boolean refresh);

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // The API client is created once and kept across later lazy loads.
        if (mRequest == null) {
            mRequest = new MendezApi(mActivity);
        }
        // A null list means nothing has loaded yet, so the first page is requested; otherwise the
        // kept items are shown again without a request. The adapter must already exist here, as
        // setupList creates it.
        if (mData == null) {
            mData = new ArrayList<T>();
            requestData(true);
        } else {
            adapter.setItems(mData);
        }
    }

    @UiThread
    protected void onDataLoaded(ArrayList<T> data, boolean clear) {
        // Reset before the null check so that a failed request (null data) still lets later
        // requests through and stops the refresh spinner.
        loading = false;
        mRefreshLayout.onRefreshComplete();
        if (data == null) {
            return;
        }

        if (!data.isEmpty()) {
            if (clear) {
                // A non-empty first page turns paging back on.
                mHasMore = true;
                // On a refresh the old items are dropped and the new page takes their place,
                // redrawn in full.
                mData.clear();
                if (mData.isEmpty()) {
                    mData.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    mData.addAll(0, data);
                    adapter.notifyItemRangeInserted(recyclerView.getHeaderCount(), data.size());
                }
            } else {
                mHasMore = true;
                // Appended rows come after the headers: with 1 header and 10 items, a page of 10
                // is inserted at adapter positions 11 to 20.
                int size = mData.size();
                mData.addAll(data);
                adapter.notifyItemRangeInserted(size + recyclerView.getHeaderCount(), data.size());
            }
        } else if (!clear) {
            showToast(R.string.general_nomore);
            mHasMore = false;
        }
    }

    protected void setupList() {
        // BOTH turns on pull-down to refresh and pull-up to load the next page.
        mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = mRefreshLayout.getRefreshableView();
        recyclerView.setAdapter(adapter);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (mHasMore) {
                    requestData(false);
                } else {
                    // With no more pages, the pull-up spinner the gesture started is stopped after
                    // 500 ms rather than waiting for a load that never comes.
                    showToast(R.string.general_nomore);
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });

        recyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                // Paging from scrolling also needs a network connection, while pull-up asks for
                // the next page without this check.
                if (mHasMore && MCApplication.getInstance().getReceiver().isConnected()) {
                    requestData(false);
                }
            }
        });
        recyclerView.addDivider(0.0F, 0.0F, R.color.bg_01, 1.0F);

        ImageLoaderHelper.attachScrollListener(recyclerView);

        ImageView emptyView = new ImageView(mActivity);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        // Padding is in pixels and pushes the centred empty image down from the top.
        emptyView.setPadding(0, 50, 0, 0);

        recyclerView.setEmptyView(emptyView);
    }

    private void requestData(final boolean clear) {
        if (!loading) {
            loading = true;
            if (clear) {
                mRefreshLayout.setRefreshing();
            }
            // The adapter is pointed at mData each time, so the rows it shows come from the list
            // that onDataLoaded changes.
            adapter.setItems(mData);
            loadData(clear);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pulltorefresh_linear_recyclerview_vertical, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is built once the view exists; subclasses override setupList to create the
        // adapter before calling up.
        setupList();
    }
}
