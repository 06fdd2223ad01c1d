/*
 * Activity listing the user's courses in a two-column pull-to-refresh grid whose header rows span
 * both columns. onCreate binds the layout and setupList wires the adapter, spacing, refresh and
 * scroll-to-load listeners. loadData then binds the shared mCourses list and requests the first
 * page if it is empty. fetchPage allows one request at a time through mLoading. requestCourses
 * asks the API for 10 courses after the last loaded id. onCoursesLoaded merges the result into
 * mCourses, notifies the adapter and updates mHasMore.
 */
package com.alratra.mc.android.page.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridRecyclerView;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.user.CourseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的课程列表
 */
@PageName
public class MyCoursesActivity extends BaseAppBarActivity implements View.OnClickListener {

    @com.common.lib.bind.BindView(viewId = R.id.pulltorefresh_grid_recyclerview)
    private PullToRefreshGridRecyclerView mRefreshLayout;
    private HeaderRecyclerView mRecyclerView;
    protected MendezApi mApi;
    /**
     * The same list object the adapter holds; it is changed in place and the adapter is notified
     * by hand.
     */
    private List<Course> mCourses;
    private CourseAdapter mAdapter;
    /**
     * Cleared by an empty next page or by any page shorter than 10; while false, pull-up and
     * scroll do not load.
     */
    private boolean mHasMore = true;
    /**
     * True from fetchPage until onCoursesLoaded runs; while set, further fetch calls are dropped.
     */
    protected boolean mLoading = false;

    public static Intent createIntent(Context c) {
        return new Intent(c, MyCoursesActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_pulltorefresh_grid_recyclerview_vertical);
        setupList();
        loadData();
    }

    private void setupList() {
        mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshLayout.setBackgroundColor(getResources().getColor(R.color.line_color));
        mRecyclerView = mRefreshLayout.getRefreshableView();
        mRefreshLayout.getLayoutManager().setSpanCount(2);
        // Course cells take one of the two spans and any header or footer row takes both, so those
        // rows are full width.
        mRefreshLayout.getLayoutManager().setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mRecyclerView.isContentPosition(position)) {
                    return 1;
                }
                return 2;
            }
        });
        mAdapter = new CourseAdapter(this);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... items) {
                // The holder reports the layout position, which counts header rows. Subtracting
                // getHeaderCount gives the course index, e.g. position 3 with one header is course
                // 2.
                mAdapter.onItemClick(view, position - mRecyclerView.getHeaderCount());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Spacing applies only to course cells; header and footer rows get no offsets.
                if (!mRecyclerView.isContentPosition(position)) {
                    return;
                }
                int fixPos = position - mRecyclerView.getHeaderCount();
                int delta = DensityUtil.dpToPx(getApplicationContext(), 10.0F);
                outRect.top = delta;
                // With delta 10 dp, left-column cells get 10 left and 5 right, and right-column
                // cells get 5 left and 10 right. The two 5s meet, so the gap between columns
                // equals the outer margins.
                if (fixPos % 2 == 0) {
                    outRect.right = delta / 2;
                    outRect.left = delta;
                } else if (fixPos % 2 == 1) {
                    outRect.left = delta / 2;
                    outRect.right = delta;
                }
                //最后一行加底部距离
                int lastRow = (mAdapter.getItemCount() - 1) / 2 + 1;
                if (fixPos / 2 == lastRow - 1) {
                    outRect.bottom = delta;
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                fetchPage(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                // With no more pages no request is started to end the refresh, so the indicator is
                // released here after 500 ms.
                if (mHasMore) {
                    fetchPage(false);
                } else {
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
        mRecyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                // Scroll-triggered loading also needs the app receiver to report a connection;
                // pull-up does not check this.
                if (mHasMore && MCApplication.getInstance().getReceiver().isConnected()) {
                    fetchPage(false);
                }
            }
        });

        ImageLoaderHelper.attachScrollListener(mRecyclerView);

        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        // setPadding takes pixels, so the 50 top offset does not scale with screen density.
        emptyView.setPadding(0, 50, 0, 0);
        mRecyclerView.setEmptyView(emptyView);
    }

    private void loadData() {
        if (mApi == null) {
            mApi = new MendezApi(this);
        }
        if (mCourses == null) {
            mCourses = new ArrayList<>();
        }
        // A first page is fetched only when the shared list holds nothing, e.g. not when the
        // activity already has courses.
        mAdapter.setItems(mCourses);
        if (mCourses.isEmpty()) {
            fetchPage(true);
        }
    }

    private void fetchPage(boolean firstPage) {
        // While a request is in flight this is a no-op, so scroll, pull-up and pull-down cannot
        // start a second one.
        if (!mLoading) {
            mLoading = true;
            if (firstPage) {
                mRefreshLayout.setRefreshing();
            }
            requestCourses(firstPage);
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // The cast needs mRefreshLayout to be a direct child of a CoordinatorLayout.
        // ScrollingViewBehavior lays it out below the AppBarLayout and ties its scrolling to the
        // app bar.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mRefreshLayout
                .getLayoutParams();
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        appBarHelper.getTitleView().setText(R.string.mine_courses);
    }

    @UiThread
    protected void onCoursesLoaded(List<Course> result, boolean firstPage) {
        // Loading and the refresh indicator are reset first, so a null result still unlocks
        // fetchPage.
        mLoading = false;
        mRefreshLayout.onRefreshComplete();
        if (result != null) {
            if (result.isEmpty()) {
                // An empty first page leaves the current courses and mHasMore unchanged.
                if (!firstPage) {
                    showToast(R.string.general_nomore);
                    mHasMore = false;
                }
            } else {
                if (firstPage) {
                    // A non-empty first page replaces the list. mHasMore stays true only for a
                    // full page of 10, so 7 courses end paging.
                    mCourses.clear();
                    if (mCourses.isEmpty()) {
                        mHasMore = result.size() >= 10 ? true : false;
                        mCourses.addAll(result);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mCourses.addAll(0, result);
                        mAdapter.notifyItemRangeInserted(mRecyclerView.getHeaderCount(),
                                result.size());
                    }

                } else {
                    // Appends after the existing items. With one header and 10 courses held, 10
                    // new ones are reported at adapter positions 11 to 20.
                    int pos = mCourses.size();
                    mHasMore = result.size() >= 10 ? true : false;
                    mCourses.addAll(result);
                    mAdapter.notifyItemRangeInserted(pos + mRecyclerView.getHeaderCount(),
                            result.size());
                }
            }

        }
    }

    protected void requestCourses(final boolean firstPage) {
        // Paging is by cursor: the request sends the id of the last course held, or 0 for a first
        // page or an empty list. The page size 10 matches the full-page test in onCoursesLoaded.
        int lastId = firstPage || mCourses.isEmpty() ? 0
                : mCourses.get(mCourses.size() - 1).getId();
        mApi.getCourses(lastId, 10, new SimpleCallback<List<Course>>() {
            @Override
            public void onResult(NetResponse<List<Course>> response) {
                // getData may be null, which onCoursesLoaded treats as no change beyond ending the
                // load.
                List<Course> list = response.getData();
                onCoursesLoaded(list, firstPage);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }
}
