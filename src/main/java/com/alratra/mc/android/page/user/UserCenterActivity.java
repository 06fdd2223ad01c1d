/*
 * Shows another user's profile header above a two-column grid of that user's courses, loaded 10 at
 * a time. onCreate checks the uid extra, then sets up the status bar, the views and the first
 * load, in that order. requestData lets only one request run at a time through mLoading.
 * loadCourses asks UserCenterApi for the page after the last shown course id, and its callback
 * feeds updateHeader and onCoursesLoaded. Those two methods rewrite the header, grow or replace
 * mCourses, and update mHasMore. onOffsetChanged swaps the header between an expanded look and a
 * collapsed look as the app bar scrolls.
 */
package com.alratra.mc.android.page.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Course;
import com.alratra.mc.android.bean.User;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.helpers.StackBlur;
import com.alratra.mc.android.net.UserCenterApi;
import com.alratra.mc.android.page.base.BaseActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName
public class UserCenterActivity extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    private static final String PARAM_UID = "param_uid";

    /**
     * The uid must be positive, otherwise onCreate shows a toast and closes the screen.
     */
    public static Intent newIntent(Context context, int uid) {
        Intent intent = new Intent(context, UserCenterActivity.class);
        intent.putExtra(PARAM_UID, uid);
        return intent;
    }

    @BindView(viewId = R.id.common_appbar_layout)
    private AppBarLayout mAppBarLayout;
    @BindView(viewId = R.id.user_collapsing_toolbar_layout)
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(viewId = R.id.common_toolbar)
    private Toolbar mToolbar;
    @BindView(viewId = R.id.user_toolbar_title_tv)
    private TextView mTitleTv;
    @BindView(viewId = R.id.user_name_tv)
    private TextView mNameTv;
    @BindView(viewId = R.id.user_header_bg_iv)
    private ImageView mHeaderBgIv;
    @BindView(viewId = R.id.user_score_tv)
    private TextView mScoreTv;
    @BindView(viewId = R.id.user_profit_tv)
    private TextView mProfitTv;
    @BindView(viewId = R.id.user_score_desc_tv)
    private TextView mScoreDescTv;
    @BindView(viewId = R.id.user_profit_desc_tv)
    private TextView mProfitDescTv;
    @BindView(viewId = R.id.user_header_layout)
    private View mHeaderLayout;
    @BindView(viewId = R.id.user_course_layout)
    private View mCoursesLayout;

    @BindView(viewId = R.id.user_logo_iv)
    private ImageView mLogoIv;

    @BindView(viewId = R.id.pulltorefresh_grid_recyclerview)
    private PullToRefreshGridRecyclerView mRefreshLayout;
    private HeaderRecyclerView mRecyclerView;
    private CourseAdapter mAdapter;
    private List<Course> mCourses;
    private int mUid;
    /**
     * Becomes false once a page returns empty or with fewer than 10 courses; later scroll and
     * pull-up requests then stop.
     */
    private boolean mHasMore = true;

    protected UserCenterApi mService;
    /**
     * Set in requestData and cleared in onCoursesLoaded, which runs for every response, including
     * one with no data.
     */
    protected boolean mLoading = false;

    private void initViews() {
        mAppBarLayout.addOnOffsetChangedListener(this);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mRefreshLayout
                .getLayoutParams();
        // Makes the grid scroll together with the collapsing app bar.
        params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
        // Only pulling up at the end of the list triggers a load; the first page comes from
        // loadData instead.
        mRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mRefreshLayout.setBackgroundColor(getResources().getColor(R.color.line_color));
        mRecyclerView = mRefreshLayout.getRefreshableView();

        mRefreshLayout.getLayoutManager().setSpanCount(2);
        mRefreshLayout.getLayoutManager().setSpanSizeLookup(new GridLayoutManager
                .SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows take both columns; course rows take one column each.
                return mRecyclerView.isContentPosition(position) ? 1 : 2;
            }
        });
        mAdapter = new CourseAdapter(this);
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... items) {
                // Removes the header rows from the layout position so CourseAdapter receives an
                // index into mCourses.
                mAdapter.onItemClick(view, position - mRecyclerView.getHeaderCount());
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView
                    .State state) {
                int position = parent.getChildAdapterPosition(view);
                if (!mRecyclerView.isContentPosition(position))
                    return;

                // From here the position is a course index, so even indexes are in the left column
                // and odd indexes in the right.
                position -= mRecyclerView.getHeaderCount();
                int gap = DensityUtil.dpToPx(getApplicationContext(), 10f);
                outRect.top = gap;
                // Each outer edge gets a full gap and each inner edge a half gap. With a 10 dp
                // gap, the columns are 10 dp from the screen edges and 5 + 5 = 10 dp from each
                // other.
                if (0 == (position % 2)) {
                    outRect.left = gap;
                    outRect.right = gap / 2;
                } else if (1 == (position % 2)) {
                    outRect.left = gap / 2;
                    outRect.right = gap;
                }
                // Rows are rounded up. If getItemCount() returns 5, rows is 3, and index 4 (row 2)
                // gets the extra bottom gap.
                int rows = (mAdapter.getItemCount() - 1) / 2 + 1;
                if ((position / 2) == (rows - 1)) {
                    outRect.bottom = gap;
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                requestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (mHasMore)
                    requestData(false);
                else {
                    // No request will run, so nothing would call onCoursesLoaded; the pull
                    // indicator is closed here, after 500 ms.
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
        // Scroll-triggered loads also go through requestData, so mLoading keeps them from doubling
        // a pull-up request already in flight.
        mRecyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                if (mHasMore)
                    requestData(false);
            }
        });
        ImageLoaderHelper.attachScrollListener(mRecyclerView);

        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        // Padding is in pixels, not dp.
        emptyView.setPadding(0, 50, 0, 0);
        mRecyclerView.setEmptyView(emptyView);
    }

    /**
     * Only responses for the first page rewrite the header. A missing user leaves the header as it
     * was.
     */
    private void updateHeader(User user, boolean isRefresh) {
        if (user == null || !isRefresh) return;

        mTitleTv.setText(user.getUsername());
        mNameTv.setText(user.getUsername());
        mScoreTv.setText(user.getScore() + "");
        mProfitTv.setText(user.getProfit());
        ImageLoaderHelper.displayWithPlaceholderListener(user.getLogo(), mLogoIv,
                R.drawable.default_avatar_02, new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        // Once the avatar has loaded, a blurred copy with radius 10 is made on a
                        // background thread. onPostExecute then sets it on the header background
                        // on the main thread.
                        super.onLoadingComplete(s, view, bitmap);
                        // 图片加载器之后，进行异步高斯模糊
                        new AsyncTask<Bitmap, Object, Bitmap>() {

                            @Override
                            protected Bitmap doInBackground(Bitmap... params) {
                                return blur(params[0]);
                            }

                            /**
                             * 高斯模糊化头部背景
                             */
                            protected Bitmap blur(Bitmap bitmap) {
                                return StackBlur.stackBlur(bitmap, 10, false);
                            }

                            @Override
                            protected void onPostExecute(Bitmap bitmap) {
                                setHeaderBackground(bitmap);
                            }

                            protected void setHeaderBackground(Bitmap bitmap) {
                                mHeaderBgIv.setImageBitmap(bitmap);
                            }
                        }.execute(bitmap);
                    }
                });
    }

    /**
     * From API 19 the status bar is translucent. On API 19 and 20, fitsSystemWindows is turned off
     * and the toolbar is pushed down by the status-bar height by hand. It uses bound views, so
     * onCreate calls it after setContentView.
     */
    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if (Build.VERSION.SDK_INT < 21) {
                mAppBarLayout.setFitsSystemWindows(false);
                mHeaderLayout.setFitsSystemWindows(false);
                CollapsingToolbarLayout.LayoutParams params = (CollapsingToolbarLayout.LayoutParams)
                        mToolbar.getLayoutParams();
                params.topMargin = DensityUtil.getStatusBarHeight(this);
                mToolbar.setLayoutParams(params);
            }
        }
    }

    /**
     * Creates the service and course list on first use and gives the list to the adapter. Only an
     * empty list triggers the first request.
     */
    private void loadData() {
        if (mService == null)
            mService = new UserCenterApi(this);
        if (mCourses == null)
            mCourses = new ArrayList<>();
        mAdapter.setItems(mCourses);

        if (mCourses.isEmpty())
            requestData(true);
    }

    /**
     * Calls made while a request is running are dropped rather than queued. A refresh also shows
     * the refresh indicator.
     */
    private void requestData(boolean refresh) {
        if (!mLoading) {
            mLoading = true;
            if (refresh)
                mRefreshLayout.setRefreshing();
            loadCourses(refresh);
        }
    }

    @UiThread
    protected void onCoursesLoaded(List<Course> list, boolean refresh) {
        mLoading = false;
        mRefreshLayout.onRefreshComplete();
        if (list == null)
            return;

        if (list.isEmpty()) {
            if (!refresh)
                showToast(R.string.general_nomore);
            mHasMore = false;
            return;
        }
        if (refresh) {
            mCourses.clear();
            if (mCourses.isEmpty()) {
                mHasMore = list.size() >= 10;
                mCourses.addAll(list);
                mAdapter.notifyDataSetChanged();
            } else {
                mCourses.addAll(0, list);
                mAdapter.notifyItemRangeInserted(mRecyclerView.getHeaderCount(), list.size());
            }
        } else {
            // Adapter positions include the header rows. For example, with 20 courses, 1 header
            // and 10 new courses, the insert starts at position 21.
            mHasMore = list.size() >= 10;
            int curSize = mCourses.size();
            mCourses.addAll(list);
            mAdapter.notifyItemRangeInserted(curSize + mRecyclerView.getHeaderCount(), list.size());
        }
    }

    /**
     * Pages by the id of the last shown course, with 0 for the first page. The page size of 10
     * matches the size check in onCoursesLoaded.
     */
    protected void loadCourses(final boolean refresh) {
        int lastId;
        if ((refresh) || mCourses.isEmpty())
            // 第一页
            lastId = 0;
        else
            lastId = mCourses.get(mCourses.size() - 1).getId();

        mService.getOtherUserCenter(mUid, lastId, 10, new SimpleCallback<UserCenter>() {
            @Override
            public void onResult(NetResponse<UserCenter> response) {
                UserCenter result = response.getData();
                // A response without data passes null to both handlers; onCoursesLoaded still runs
                // and clears mLoading.
                User user = result == null ? null : result.getUser();
                List<Course> courses = result == null ? null : result.getCourses();
                updateHeader(user, refresh);
                onCoursesLoaded(courses, refresh);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is rejected below before any layout is set.
        mUid = getIntent().getIntExtra(PARAM_UID, 0);
        if (mUid <= 0) {
            showToast("参数非法");
            finish();
            return;
        }

        setContentView(R.layout.activity_user_center);

        setupStatusBar();
        // initViews creates mAdapter, which loadData needs, so the order of these two calls
        // matters.
        initViews();
        loadData();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        boolean visible;
        if (verticalOffset >= -DensityUtil.dpToPx(this, 70f)) {
            visible = false;//展开的
        } else {
            visible = true;
        }
        if (visible == (mTitleTv.getVisibility() == View.VISIBLE)) return;//未变时不重设：每次布局都会回调，重设图标会再请求布局

        mTitleTv.setVisibility(visible ? View.VISIBLE : View.GONE);
        mCoursesLayout.setBackgroundColor(visible ? Color.WHITE :
                getResources().getColor(R.color.colorPrimary));
        mScoreTv.setTextColor(visible ? getResources().getColor(R.color.textColor_19) :
                getResources().getColor(R.color.white));
        mProfitTv.setTextColor(visible ? getResources().getColor(R.color.textColor_19) :
                getResources().getColor(R.color.white));
        mProfitTv.setCompoundDrawablesWithIntrinsicBounds(visible ? R.drawable.icon_rmb_black :
                R.drawable.icon_rmb_white, 0, 0, 0);
        mScoreDescTv.setTextColor(visible ? getResources().getColor(R.color.textColor_a0) :
                getResources().getColor(R.color.white_0_70));
        mProfitDescTv.setTextColor(visible ? getResources().getColor(R.color.textColor_a0) :
                getResources().getColor(R.color.white_0_70));
    }
}
