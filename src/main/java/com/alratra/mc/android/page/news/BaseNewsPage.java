/*
 * Fragment base for a pull-to-refresh list of posts that loads lazily and pages by a rank id
 * cursor. lazyLoad creates the NewsApi request on first use, then either seeds initial data and
 * starts a refresh or shows the cached mData again. loadData blocks overlapping requests with the
 * loading flag and hands off to the subclass's requestData, which must call onDataLoaded on the UI
 * thread to clear that flag. Pulling down refreshes; pulling up or scrolling near the end loads
 * the next page while mHasMore is set. Subclasses supply the data type, how it becomes posts, and
 * the starting data.
 */
package com.alratra.mc.android.page.news;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.net.NewsApi;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.base.LazyFragment;

import java.io.Serializable;
import java.util.List;

public abstract class BaseNewsPage<D extends Serializable> extends LazyFragment<D, NewsApi> {

    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    protected PullToRefreshLinearRecyclerView mRefreshLayout;
    protected HeaderRecyclerView recyclerView;
    protected PostAdapter adapter;
    /**
     * True from loadData until onDataLoaded runs; while it is set, further loadData calls are
     * dropped.
     */
    protected boolean loading;
    /**
     * Null until the first parse in loadData or lazyLoad; subclasses may read it in requestData
     * because loadData fills it first.
     */
    protected List<Post> posts;

    public BaseNewsPage() {
        super();
        loading = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_pulltorefresh_linear_recyclerview_vertical, container, false);
    }

    /**
     * Shared entry for refresh and next-page loads. On the first call it also builds posts from
     * mData before requesting, so requestData never sees a null list.
     */
    private void loadData(boolean refresh) {
        if (loading) {
            return;
        }

        loading = true;

        if (refresh) {
            mRefreshLayout.setRefreshing();
        }

        if (posts == null) {
            posts = parsePosts(mData);
            adapter.setItems(posts);
        }

        requestData(refresh);
    }

    public abstract CharSequence getTitle(Context context);

    @NonNull
    protected abstract List<Post> parsePosts(D data);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();

        // The request object is kept across lazy loads and created only once.
        if (mRequest == null) {
            mRequest = new NewsApi(mActivity);
        }

        // First load: mData becomes the subclass's initial data and a refresh is fetched. Later
        // loads show the cached data again without a request.
        if (mData == null) {
            mData = createInitialData();
            loadData(true);
        } else {
            posts = parsePosts(mData);
            adapter.setItems(posts);
        }
    }

    @UiThread
    protected void onDataLoaded(D data, boolean refresh) {
        // Reset before the null check, so an empty or failed response still stops the spinner and
        // allows the next load.
        loading = false;
        mRefreshLayout.onRefreshComplete();

        if (data == null) {
            return;
        }

        List<Post> posts = parsePosts(data);
        // An empty page on load-more marks the end, and clearing mHasMore stops later pull-up and
        // scroll requests. An empty refresh keeps the current list.
        if (posts.isEmpty()) {
            if (!refresh) {
                showToast(R.string.general_nomore);
                mHasMore = false;
            }
            return;
        }

        mHasMore = true;
        if (refresh) {
            // A refresh replaces the list contents in place, so this.posts stays the same object.
            this.posts.clear();
            if (this.posts.isEmpty()) {
                this.posts.addAll(posts);
                adapter.notifyDataSetChanged();
            } else {
                this.posts.addAll(0, posts);
                adapter.notifyItemRangeInserted(recyclerView.getHeaderCount(), posts.size());
            }
        } else {
            // Insert positions are shifted by the header rows. With 1 header, 10 posts and 5 new
            // ones, start is 10 and items 11 to 15 are announced.
            int start = this.posts.size();
            this.posts.addAll(posts);
            adapter.notifyItemRangeInserted(start + recyclerView.getHeaderCount(), posts.size());
        }
    }

    protected abstract void requestData(boolean refresh);

    protected void initViews() {
        mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = mRefreshLayout.getRefreshableView();

        adapter = new PostAdapter(mActivity);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... args) {
                // Adapter positions include header rows, so they are shifted back. With 1 header,
                // position 3 opens post 2; a header click gives -1, which PostAdapter.onItemClick
                // ignores.
                adapter.onItemClick(view, position - recyclerView.getHeaderCount());
            }
        });
        recyclerView.setAdapter(adapter);

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                loadData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (mHasMore) {
                    loadData(false);
                } else {
                    showToast(R.string.general_nomore);
                    // Completes the pull-up after 500 ms so the indicator does not stay visible
                    // when nothing is left to load.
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
                // Scroll-driven loads also require the application's receiver to report available;
                // pull-up does not check this.
                if (mHasMore && MCApplication.getInstance().getReceiver().isAvailable()) {
                    loadData(false);
                }
            }
        });

        recyclerView.addDivider(15.0F, 15.0F, R.color.bg_01, 1.0f);
        ImageLoaderHelper.attachScrollListener(recyclerView);

        ImageView emptyView = new ImageView(mActivity);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        emptyView.setPadding(0, 50, 0, 0);
        recyclerView.setEmptyView(emptyView);
    }

    /**
     * Cursor for the next page: 0 on a refresh or an empty list, otherwise the last post's rank
     * id. For example, a list ending with rank id 42 gives 42.
     */
    protected int getLastRankId(boolean refresh) {
        return !refresh && !posts.isEmpty() ? posts.get(posts.size() - 1).getRankId() : 0;
    }

    protected abstract D createInitialData();
}
