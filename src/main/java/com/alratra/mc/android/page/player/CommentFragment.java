/*
 * Shows a player's comments in a pull-to-refresh list, loading pages of 10 through the host
 * PlayerDetailActivity's PlayerApi. Pulling down reloads from the first page. Pulling up, or
 * scrolling near the end, appends the next page using a cursor. Tapping a row's avatar opens that
 * user's center, and tapping its like counter sends a like. The loading, hasMore and cursor fields
 * are shared by all these paths. setupList must run before any load, and playerActivity must be
 * set before loadComments dereferences it.
 */
package com.alratra.mc.android.page.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetRequest;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Comment;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseFragment;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.user.UserCenterActivity;

import java.util.ArrayList;

/**
 * 热门点评
 */
@PageName(name = "球员-点评")
public class CommentFragment extends BaseFragment {

    /**
     * Holds the most recent comments request so setUserVisibleHint can change its caching flag. It
     * stays null until the first load starts.
     */
    private NetRequest<?> request;
    private CommentAdapter adapter;
    /**
     * Holds the rows in display order without the header rows. A refresh replaces it with a new
     * list rather than clearing it.
     */
    private ArrayList<Comment> comments;
    private HeaderRecyclerView listView;
    private PlayerDetailActivity playerActivity;

    /**
     * Set from the start of a request until its callback. Any load asked for meanwhile is dropped,
     * not queued, which keeps pull-up and scroll-triggered loads from overlapping.
     */
    private boolean loading = false;
    /**
     * Starts false, so paging does nothing until a full page of 10 has arrived.
     */
    private boolean hasMore;
    private String cursor;

    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView refreshLayout;

    private void setupList() {
        // BOTH turns on pull down (refresh) and pull up (next page).
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        listView = refreshLayout.getRefreshableView();
        adapter = new CommentAdapter(getActivity());
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, Object... extras) {
                if (extras != null && extras.length != 0) {
                    // Adapter positions include header rows. For example, with one header, tapping
                    // the first comment gives position 1, which maps to index 0.
                    Comment comment = comments.get(position - listView.getHeaderCount());
                    // The first extra is the Integer 1 or 2 set by CommentViewHolder. Any other
                    // value, or a click with no extras, is ignored.
                    int index = (Integer) extras[0];
                    if (index == 1) {
                        startActivity(UserCenterActivity.newIntent(itemView.getContext(), comment.getUid()));
                    } else if (index == 2) {
                        likeComment(comment);
                    }
                }
            }
        });
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                loadComments(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (hasMore) {
                    loadComments(false);
                } else {
                    // No request is started on this path, so the pull-up indicator is closed by
                    // hand after 500 ms.
                    showToast(R.string.general_nomore);
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
        listView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                // Also goes through loadComments, whose loading guard drops this call if a pull-up
                // load is already running.
                if (hasMore) {
                    loadComments(false);
                }
            }
        });
        listView.addDivider(12, 12, R.color.bg_01, 0.5f);
        ImageLoaderHelper.attachScrollListener(listView);

        ImageView emptyView = new ImageView(getActivity());
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        listView.setEmptyView(emptyView);
    }

    @OnClick(viewIds = R.id.add_comment_button)
    private void clickAdd() {
        if (isLoggedIn()) {
            // Request code 1 is checked in onActivityResult. The cast relies on the host being
            // PlayerDetailActivity.
            startActivityForResult(AddCommentActivity.createIntent(getActivity(), ((PlayerDetailActivity) getActivity()).getPlayerId()), 1);
        } else {
            showToast("请登录");
            startActivity(LoginActivity.newIntentNone(getActivity()));
        }
    }

    private void likeComment(final Comment comment) {
        // Checks run in order: logged in, then not already liked. Only then is a request sent, so
        // an already liked comment is never sent again.
        if (!isLoggedIn()) {
            showToast("登录之后才能点赞");
        } else if (comment.isLiked()) {
            showToast("你已经赞过了");
        } else {
            playerActivity.getPlayerApi().likeComment(comment.getId(), new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    if (!response.hasError()) {
                        showToast(response.getData());
                        // The count and liked flag change locally only after the server accepts
                        // the like. The row is then redrawn at its list index plus the header
                        // count.
                        comment.setZan(comment.getZan() + 1);
                        comment.setLiked(true);
                        adapter.notifyItemChanged(comments.indexOf(comment) + listView.getHeaderCount());
                    }
                }
            });
        }
    }

    private void loadComments(final boolean refresh) {
        if (!loading) {
            loading = true;
            if (refresh) {
                // Only a refresh shows the top spinner. A next-page load relies on the pull-up
                // indicator or on the scroll.
                refreshLayout.setRefreshing();
            }
            // Asks for 10 items. A refresh passes a null cursor to start from the first page, and
            // later pages pass the stored cursor.
            request = playerActivity.getPlayerApi().getComments(playerActivity.getPlayerId(), 10, refresh ? null : cursor, new SimpleCallback<ArrayList<Comment>>() {
                @Override
                public void onResult(NetResponse<ArrayList<Comment>> response) {
                    // The flag and the indicator are reset on every response, errors included, so
                    // a failed load does not block later loads.
                    loading = false;
                    refreshLayout.onRefreshComplete();
                    // A null activity means the fragment was detached while the request ran, so
                    // nothing is touched.
                    if (!response.hasError() && getActivity() != null) {
                        // The cursor for the next page is taken from getExtra("param_data") after
                        // each successful response.
                        cursor = (String) getExtra("param_data");
                        if (refresh) {
                            // The new list is handed to the adapter before data is appended to
                            // comments.
                            comments = new ArrayList<>();
                            adapter.setItems(comments);
                        }
                        ArrayList<Comment> data = response.getData();
                        if (data != null && !data.isEmpty()) {
                            int size = comments.size();
                            comments.addAll(data);
                            // The insert range is offset by the header rows. For example, with 10
                            // rows and 1 header, a page of 10 is reported as 10 items starting at
                            // 11.
                            adapter.notifyItemRangeInserted(size + listView.getHeaderCount(), data.size());
                            // A page shorter than 10 ends paging. A full page turns hasMore back
                            // on only after 300 ms, so onLoadMore calls during that window do
                            // nothing.
                            hasMore = false;
                            if (data.size() >= 10) {
                                refreshLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hasMore = true;
                                    }
                                }, 300);
                            }
                        } else {
                            // An empty or null page also ends paging.
                            hasMore = false;
                        }
                    }
                }
            });
            // Caching is on while the fragment is not visible to the user, and setUserVisibleHint
            // keeps this in step later.
            request.setResponseCached(!getUserVisibleHint());
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupList();
        // Assigned after setupList but before loadComments, which reads playerActivity at once.
        // The listeners set in setupList use it only when they fire later.
        playerActivity = (PlayerDetailActivity) getActivity();
        loadComments(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for the add-comment request (code 1) with RESULT_OK reloads, from the
        // first page.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            loadComments(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Null until the first load has started.
        if (request != null) {
            request.setResponseCached(!isVisibleToUser);
        }
    }
}
