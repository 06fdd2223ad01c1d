/*
 * Shows a FAQ list paged in blocks of 10, plus a link to private messages that sends logged-out
 * users to the login screen first. onCreate builds the list and then calls initData, which starts
 * the first load when no messages are held yet. Loads from the pull-up gesture and from scrolling
 * near the end go through startLoad, which lets only one request run at a time. fetchMessages
 * sends the last loaded id to getFaq, and onMessagesLoaded merges the reply and updates hasMore.
 * Each row is a question with an answer that it measures after layout and then opens or closes by
 * animating the answer's height and the arrow's rotation.
 */
package com.alratra.mc.android.page.mine.qa;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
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
import com.common.lib.util.ViewUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.bean.QAMessage;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.mine.account.LoginActivity;

import java.util.ArrayList;
import java.util.List;

@PageName
public class QAActivity extends BaseAppBarActivity implements View.OnClickListener {

    @BindView(viewId = R.id.qa_private_msg_tv, clickListener = true)
    private TextView mPrivateMsgTv;

    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView mRefreshLayout;

    private HeaderRecyclerView listView;
    private QAMessageAdapter adapter;

    private List<QAMessage> messages;
    /**
     * Starts true and turns false when a page returns fewer than 10 items or a load-more returns
     * nothing; while false, neither the pull-up nor the scroll listener asks for more.
     */
    private boolean hasMore = true;
    /**
     * Set in startLoad and cleared only when onMessagesLoaded runs, so a second startLoad in
     * between does nothing.
     */
    protected boolean loading = false;

    protected MendezApi messageApi;


    public static Intent newIntent(Context context) {
        return new Intent(context, QAActivity.class);
    }


    private void setupList() {

        // Only the pull from the end is enabled, so the gesture leads to onPullUpToRefresh; the
        // refreshing load is started by initData instead.
        mRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        listView = mRefreshLayout.getRefreshableView();
        listView.setBackgroundColor(Color.WHITE);

        adapter = new QAMessageAdapter(this);
        // The listener does nothing itself, but the holders are built with the adapter's listener,
        // and each QAMessageViewHolder wires its open/close tap only when that listener is
        // non-null.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... args) {

            }
        });

        listView.setAdapter(adapter);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                startLoad(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (hasMore) {
                    startLoad(false);
                } else {
                    // No request is made on this path, so nothing else would end the pull
                    // indicator; the delayed onRefreshComplete does that.
                    showToast(R.string.general_nomore);
                    // 延迟0.5秒关闭刷新
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });

        // Scrolling near the end also loads the next page; the loading flag in startLoad stops
        // this and the pull-up from sending two requests at once.
        listView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                if (hasMore) {
                    startLoad(false);
                }
            }
        });

        listView.addDivider(0.0F, 0.0F, R.color.line_color, 0.5f);
        ImageLoaderHelper.attachScrollListener(listView);

        // An image shown in place of the list while it has no rows, pushed 50 px down from the
        // top.
        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        emptyView.setPadding(0, 50, 0, 0);
        listView.setEmptyView(emptyView);

    }

    private void initData() {
        if (messageApi == null) {
            messageApi = new MendezApi(this);
        }
        if (null == messages) {
            messages = new ArrayList<QAMessage>();
        }

        adapter.setItems(messages);

        // The first page is fetched only when no messages are held yet.
        if (messages.isEmpty()) {
            startLoad(true);
        }

    }

    private void startLoad(boolean refresh) {
        if (!loading) {
            loading = true;

            // Only a refresh turns on the indicator here; a pull-up already shows it, and a
            // scroll-triggered load shows none.
            if (refresh) {
                mRefreshLayout.setRefreshing();
            }

            fetchMessages(refresh);
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
    }

    @UiThread
    protected void onMessagesLoaded(List<QAMessage> result, boolean refresh) {
        // Clearing the flag and the indicator comes before any result check, so a null or empty
        // reply still allows the next load.
        loading = false;
        mRefreshLayout.onRefreshComplete();

        if (result != null) {
            if (result.isEmpty()) {
                // An empty refresh keeps the current rows and hasMore; an empty load-more means
                // the end of the data.
                if (!refresh) {
                    showToast(R.string.general_nomore);
                    hasMore = false;
                }
            } else {
                if (refresh) {
                    messages.clear();
                    if (messages.isEmpty()) {
                        // Fewer than the page size of 10 marks the last page: for example, 7
                        // results set hasMore to false, and 10 leave it true.
                        hasMore = result.size() < 10 ? false : true;
                        messages.addAll(result);
                        adapter.notifyDataSetChanged();
                    } else {
                        messages.addAll(0, result);
                        adapter.notifyItemRangeInserted(listView.getHeaderCount(), result.size());
                    }
                } else {
                    hasMore = result.size() < 10 ? false : true;
                    int startIndex = messages.size();
                    messages.addAll(result);
                    // Positions are offset by the header rows. For example, with 10 messages and
                    // one header, a page of 10 is reported as inserted from adapter position 11,
                    // with a count of 10.
                    adapter.notifyItemRangeInserted(startIndex + listView.getHeaderCount(), result.size());
                }
            }
        }
    }

    protected void fetchMessages(final boolean refresh) {

        // A refresh, or a load-more on an empty list, sends 0; otherwise the id of the last loaded
        // item goes to getFaq together with the page size of 10.
        int id = 0;
        if (!refresh) {
            if (!messages.isEmpty()) {
                id = messages.get(messages.size() - 1).getId();
            }
        }

        messageApi.getFaq(id, 10, new SimpleCallback<List<QAMessage>>() {
            @Override
            public void onResult(NetResponse<List<QAMessage>> result) {
                // getData may give null; onMessagesLoaded then leaves the list unchanged.
                List<QAMessage> data = result.getData();
                onMessagesLoaded(data, refresh);
            }
        });

    }

    @Override
    public void onClick(View view) {
        if (view == mPrivateMsgTv) {
            // Logged-out users go to the login screen instead of the private message page.
            if (!isLoggedIn()) {
                this.startActivity(LoginActivity.newIntentNone(this));
            } else {
                startActivity(PrivateMsgActivity.newIntent(this));
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        // Order matters: initData reads adapter, which setupList creates.
        setupList();
        initData();
    }


    private class QAMessageAdapter extends BaseRecyclerAdapter<QAMessage> {

        public QAMessageAdapter(Context context) {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public QAMessageViewHolder createHolder(ViewGroup parent, int viewType) {
            // Every row uses the same question/answer layout, so viewType is not read.
            return new QAMessageViewHolder(mInflater.inflate(R.layout.item_qa_msg, parent, false), mItemClickListener);
        }

        private class QAMessageViewHolder extends BaseViewHolder<QAMessage> implements Animator.AnimatorListener {

            @BindView(viewId = R.id.qa_msg_question_layout)
            private View mQuestionLayout;

            @BindView(viewId = R.id.qa_msg_answer_tv)
            private TextView mAnswerTv;

            @BindView(viewId = R.id.qa_msg_question_tv)
            private TextView mQuestionTv;

            @BindView(viewId = R.id.qa_msg_arrow_iv)
            private ImageView mArrowIv;

            /**
             * These four animators are rebuilt on each bind once the answer has been measured,
             * because the height range depends on answerHeight.
             */
            private ObjectAnimator expandArrowAnim;
            private ObjectAnimator collapseArrowAnim;
            private ObjectAnimator expandHeightAnim;
            private ObjectAnimator collapseHeightAnim;

            private int answerHeight;
            /**
             * Tracks whether the answer is open; setExpanded compares against it and does nothing
             * when the state is unchanged.
             */
            private boolean expanded;

            public QAMessageViewHolder(View root, OnItemClickListener listener) {
                super(root, listener);
                if (listener != null) {
                    mQuestionLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setExpanded(!expanded, true);
                        }
                    });
                }
            }


            private void setExpanded(boolean expand, boolean animate) {
                if (expanded != expand) {
                    expanded = expand;

                    if (expand) {
                        if (animate) {
                            expandArrowAnim.start();
                            expandHeightAnim.start();
                        } else {
                            // Without animation, the arrow is switched by swapping images rather
                            // than by rotating it.
                            mArrowIv.setImageResource(R.drawable.icon_arrow_top);
                            mAnswerTv.setHeight(answerHeight);
                        }
                        // The question text turns main_red while open and goes back to
                        // textColor_19 when closed.
                        mQuestionTv.setTextColor(getResources().getColor(R.color.main_red));
                    } else {
                        if (animate) {
                            collapseArrowAnim.start();
                            collapseHeightAnim.start();
                        } else {
                            mArrowIv.setImageResource(R.drawable.icon_arrow_bottom);
                            mAnswerTv.setHeight(0);
                        }
                        mQuestionTv.setTextColor(getResources().getColor(R.color.textColor_19));
                    }
                }
            }

            @Override
            public void recycle() {
                super.recycle();
            }

            @Override
            public void bindData(Context context, final int position, QAMessage data) {
                // A recycled holder still carries the last row's state: start collapsed again, with
                // the answer's fixed height released so the layout callback measures this answer.
                expanded = false;
                // TextView.setHeight pins both the minimum and maximum height, so resetting the
                // line limits undoes the 0 or animated height left by the previous row.
                mAnswerTv.setMinLines(0);
                mAnswerTv.setMaxLines(Integer.MAX_VALUE);
                // The arrow animators rotate the arrow and onAnimationEnd tints it, so both are
                // undone for the reused view.
                mArrowIv.setRotation(0);
                mArrowIv.clearColorFilter();
                mQuestionTv.setTextColor(getResources().getColor(R.color.textColor_19));

                mQuestionTv.setText(data.getQuestion());
                mAnswerTv.setText(data.getAnswer());

                // measure the answer after layout
                ViewUtil.attachGlobalLayoutListener(mAnswerTv, new ViewUtil.OnceGlobalLayoutListener() {
                    @Override
                    public boolean checkLayout(View root) {
                        // A width of 0 means the answer has not been laid out yet, so nothing is
                        // measured on this pass.
                        if (root.getWidth() > 0) {

                            // The full natural height of this answer is read before it is
                            // collapsed, and it becomes the end of the expand animation and the
                            // start of the collapse.
                            answerHeight = root.getHeight();

                            // Expanding turns the arrow from 0 to -180 degrees and collapsing
                            // turns it back; only these two arrow animators get the listener, so
                            // the tint changes when the arrow finishes.
                            expandArrowAnim = ObjectAnimator.ofFloat(mArrowIv, "rotation", 0, -180);
                            collapseArrowAnim = ObjectAnimator.ofFloat(mArrowIv, "rotation", -180, 0);

                            expandHeightAnim = ObjectAnimator.ofInt(mAnswerTv, "height", 0, answerHeight);
                            collapseHeightAnim = ObjectAnimator.ofInt(mAnswerTv, "height", answerHeight, 0);
                            expandArrowAnim.addListener(QAMessageViewHolder.this);
                            collapseArrowAnim.addListener(QAMessageViewHolder.this);

                            // The answer is collapsed only after it has been measured, to match
                            // the expanded = false set at bind time.
                            mAnswerTv.setHeight(0);

                            // The first row opens itself with animation as soon as its answer has
                            // been measured.
                            if (position == 0) {
                                setExpanded(true, true); // expand the first item
                            }

                            return true;
                        }
                        return false;
                    }
                });

            }

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This runs when the arrow animation ends, so the tint follows the state that
                // setExpanded set when it started: main_red when open and main_gray when closed.
                int color = QAMessageAdapter.this.mContext.getResources().getColor(expanded ? R.color.main_red : R.color.main_gray);
                mArrowIv.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }

    }
}
