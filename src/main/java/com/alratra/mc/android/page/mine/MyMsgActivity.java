/*
 * Activity listing the user's messages in a vertical pull-to-refresh list, following the course
 * list's paging flow. fetchPage allows one request at a time through mLoading. requestMessages
 * asks for 10 messages after the last loaded id, and onMessagesLoaded merges them into the shared
 * mMessages list. After any non-null response it clears the logged-in user's new-message flag and
 * broadcasts a refresh event. The inner MessageAdapter builds rows from item_my_msg, each with its
 * own clickable detail area.
 */
package com.alratra.mc.android.page.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Message;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName
public class MyMsgActivity extends BaseAppBarActivity implements View.OnClickListener {

    @com.common.lib.bind.BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView mRefreshLayout;
    private HeaderRecyclerView mRecyclerView;
    protected MendezApi mApi;
    /**
     * The same list object the adapter holds; it is changed in place and the adapter is notified
     * by hand.
     */
    private List<Message> mMessages;
    private MessageAdapter mAdapter;
    /**
     * Cleared by an empty next page or by any page shorter than 10; while false, pull-up and
     * scroll do not load.
     */
    private boolean mHasMore = true;
    /**
     * True from fetchPage until onMessagesLoaded runs; while set, further fetch calls are dropped.
     */
    protected boolean mLoading = false;

    public static Intent createIntent(Context c) {
        return new Intent(c, MyMsgActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pulltorefresh_linear_recyclerview_vertical);
        setupList();
        loadData();
    }

    private void setupList() {
        mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        mRecyclerView = mRefreshLayout.getRefreshableView();
        mAdapter = new MessageAdapter(this);
        // The listener receives the whole row view from BaseViewHolder, or mDetailLayout when the
        // detail area is tapped, so the view id tells the two apart. The position is the layout
        // position, counting any header rows.
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... objects) {
                // Clicks are ignored while no messages are loaded.
                if (mMessages == null || mMessages.isEmpty()) {
                    return;
                }
                if (view.getId() == R.id.msg_detail_layout) {
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                fetchPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (mHasMore) {
                    fetchPage(false);
                } else {
                    showToast(R.string.general_nomore);
                    // With no more pages no request is started to end the refresh, so the
                    // indicator is released here after 500 ms.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                // Unlike the course list, scroll loading here does not check connectivity.
                if (mHasMore) {
                    fetchPage(false);
                }
            }
        });
        mRecyclerView.addDivider(0.0F, 0.0F, R.color.bg_01, 15.0F);
        ImageLoaderHelper.attachScrollListener(mRecyclerView);

        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        emptyView.setPadding(0, 50, 0, 0);
        // The empty view's 50 top padding is in pixels, not dp.
        mRecyclerView.setEmptyView(emptyView);
    }

    private void loadData() {
        if (mApi == null) {
            mApi = new MendezApi(this);
        }
        if (mMessages == null) {
            mMessages = new ArrayList<>();
        }
        // The adapter keeps this same list; the first page is fetched only when the list is empty.
        mAdapter.setItems(mMessages);
        if (mMessages.isEmpty()) {
            fetchPage(true);
        }
    }

    private void fetchPage(boolean firstPage) {
        // While a request is in flight this is a no-op, so scroll, pull-up and pull-down cannot
        // overlap.
        if (!mLoading) {
            mLoading = true;
            if (firstPage) {
                mRefreshLayout.setRefreshing();
            }
            requestMessages(firstPage);
        }
    }

    private void clearNewMessageFlag() {
        // The event_refresh_my_center broadcast goes out only when the flag was set, so later
        // loads do not resend it.
        if (MCApplication.getInstance().getLoginUser().hasMsg()) {
            MCApplication.getInstance().getLoginUser().setHasMsg(false);
            sendBroadcast(new Intent("event_refresh_my_center"));
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // The cast needs mRefreshLayout to be a direct child of a CoordinatorLayout.
        // ScrollingViewBehavior lays it out below the AppBarLayout.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mRefreshLayout
                .getLayoutParams();
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        appBarHelper.getTitleView().setText(R.string.my_msg);
    }

    @UiThread
    protected void onMessagesLoaded(List<Message> result, boolean firstPage) {
        // Reset first, so a null or empty result still unlocks fetchPage and ends the refresh.
        mLoading = false;
        mRefreshLayout.onRefreshComplete();
        if (result != null) {
            if (result.isEmpty()) {
                // An empty first page leaves the list and mHasMore unchanged.
                if (!firstPage) {
                    showToast(R.string.general_nomore);
                    mHasMore = false;
                }
            } else {
                if (firstPage) {
                    // A non-empty first page replaces the list. mHasMore stays true only for a
                    // full page of 10, e.g. 4 messages end paging.
                    mMessages.clear();
                    if (mMessages.isEmpty()) {
                        mHasMore = result.size() >= 10 ? true : false;
                        mMessages.addAll(result);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mMessages.addAll(0, result);
                        mAdapter.notifyItemRangeInserted(mRecyclerView.getHeaderCount(),
                                result.size());
                    }

                } else {
                    // Appends at the end. With one header and 20 messages held, 10 new ones are
                    // reported at adapter positions 21 to 30.
                    int pos = mMessages.size();
                    mHasMore = result.size() >= 10 ? true : false;
                    mMessages.addAll(result);
                    mAdapter.notifyItemRangeInserted(pos + mRecyclerView.getHeaderCount(),
                            result.size());
                }
            }
            // Runs for any non-null result, empty included, but not when the response carries no
            // data.
            clearNewMessageFlag();
        }
    }

    protected void requestMessages(final boolean firstPage) {
        // Cursor paging: the id of the last message held is sent, or 0 for a first page or an
        // empty list. The page size 10 matches the full-page test in onMessagesLoaded.
        int lastId = firstPage || mMessages.isEmpty() ? 0
                : mMessages.get(mMessages.size() - 1).getId();
        mApi.getMessages(lastId, 10, new SimpleCallback<List<Message>>() {
            @Override
            public void onResult(NetResponse<List<Message>> response) {
                // getData may be null, which onMessagesLoaded treats as no change.
                List<Message> list = response.getData();
                onMessagesLoaded(list, firstPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    private class MessageAdapter extends BaseRecyclerAdapter<Message> {
        public MessageAdapter(Context context) {
            super(context);
        }

        /**
         * Each holder gets mItemClickListener at creation; setupList sets it before attaching the
         * adapter, so every holder receives it.
         */
        public MessageViewHolder createHolder(ViewGroup parent, int viewType) {
            return new MessageViewHolder(mInflater.inflate(R.layout.item_my_msg,
                    parent, false), mItemClickListener);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        private class MessageViewHolder extends BaseRecyclerAdapter.BaseViewHolder<Message> {
            @BindView(viewId = R.id.msg_type_tv)
            private TextView mTypeTv;
            @BindView(viewId = R.id.msg_time_tv)
            private TextView mTimeTv;
            @BindView(viewId = R.id.msg_content_tv)
            private TextView mContentTv;
            @BindView(viewId = R.id.msg_detail_layout)
            private View mDetailLayout;

            /**
             * mDetailLayout is already bound here because the base constructor injects views
             * first. Its own click listener takes taps inside the detail area, which therefore
             * report mDetailLayout instead of the row.
             */
            public MessageViewHolder(View itemView, final OnItemClickListener listener) {
                super(itemView, listener);
                if (listener != null) {
                    mDetailLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onItemClick(mDetailLayout, getLayoutPosition());
                        }
                    });
                }
            }

            @Override
            public void recycle() {
                super.recycle();
            }

            @Override
            public void bindData(Context c, int position, Message item) {
                // Messages without details get the area set to GONE, so it takes no space and
                // cannot be tapped; holders are reused, so the visible case must be set each time
                // too.
                mDetailLayout.setVisibility(item.hasDetails() ? View.VISIBLE : View.GONE);
                mTypeTv.setText(item.getTitle());
                mTimeTv.setText(item.getTime());
                mContentTv.setText(item.getContent());
            }
        }
    }
}
