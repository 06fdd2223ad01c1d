/*
 * Shows the user's profit entries as a paged list, with received and unreceived totals above it,
 * and opens a claim screen for an entry that has not been received. onCreate wires the
 * pull-to-refresh list and its adapter in initViews, and then initData binds the shared details
 * list and starts the first load. startLoad allows one request at a time through the loading flag.
 * requestProfit fetches 10 entries after the last loaded rank id, and showProfits merges that page
 * into details and updates hasMore. A RESULT_OK coming back from the claim screen triggers a full
 * reload.
 */
package com.alratra.mc.android.page.mine.assets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Profit;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName
public class MyProfitActivity extends BaseAppBarActivity
{

    /**
     * Created lazily in initData; it must exist before any startLoad call, because requestProfit
     * uses it.
     */
    protected MendezApi api;
    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView mRefreshLayout;

    /**
     * The inner list taken from mRefreshLayout; its header count converts between adapter
     * positions and indexes into details.
     */
    private HeaderRecyclerView recyclerView;
    @BindView(viewId = R.id.profit_received_tv)
    private TextView mReceivedTv;
    @BindView(viewId = R.id.profit_unreceived_tv)
    private TextView mUnreceivedTv;

    private ProfitAdapter adapter;

    /**
     * Goes false once a page comes back with fewer than 10 entries, or a load-more page comes back
     * empty; it gates both pull-up and scroll loading.
     */
    private boolean hasMore = true;

    /**
     * Set in startLoad and cleared in the request callback, so pull-down, pull-up, scroll loading
     * and onActivityResult cannot start overlapping requests; if a callback never arrives, no
     * later load starts.
     */
    protected boolean loading = false;
    /**
     * showProfits changes this list and then calls the adapter's notify methods; requestProfit
     * reads its last entry for the paging cursor.
     */
    private List<Profit.Detail> details;

    public static Intent newIntent(Context context)
    {
        Intent intent = new Intent(context, MyProfitActivity.class);
        return intent;
    }

    /**
     * Must run before initData, which calls setItems on the adapter created here.
     */
    private void initViews()
    {
        mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        recyclerView = mRefreshLayout.getRefreshableView();

        recyclerView.setBackgroundColor(Color.WHITE);
        adapter = new ProfitAdapter(this);

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position, Object... objs)
            {
                // The holder reports layout positions, which count header rows; subtracting the
                // header count gives the index into the items, and onReceiveClick ignores anything
                // out of range.
                adapter.onReceiveClick(view, position - recyclerView.getHeaderCount());
            }
        });

        recyclerView.setAdapter(adapter);

        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView)
            {
                startLoad(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView)
            {
                // With no further pages no request runs, so nothing else would close the pull-up
                // indicator; it is closed here after 500 ms.
                if (hasMore)
                {
                    startLoad(false);
                } else
                {
                    showToast(R.string.general_nomore);
                    mRefreshLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mRefreshLayout.onRefreshComplete();
                        }
                    }, 500);
                }
            }
        });
        // Scrolling near the end also loads the next page while hasMore holds; the loading flag
        // keeps this from stacking on a pull-up load.
        recyclerView.addOnScrollListener(new OnLoadMoreListener(2)
        {
            @Override
            public void onLoadMore()
            {
                if (hasMore)
                {
                    startLoad(false);
                }
            }
        });
        recyclerView.addDivider(0.0F, 0.0F, R.color.line_color, 0.5f);
        ImageLoaderHelper.attachScrollListener(recyclerView);

        // Image shown as the list's empty view, centred with 50 px of top padding.
        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        emptyView.setPadding(0, 50, 0, 0);
        recyclerView.setEmptyView(emptyView);
    }

    private void initData()
    {
        // The null checks let this run again without replacing an api or a list that already
        // exists.
        if (api == null)
        {
            api = new MendezApi(this);
        }

        if (details == null)
        {
            details = new ArrayList<>();
        }
        adapter.setItems(details);

        // Only an empty list triggers the first load.
        if (details.isEmpty())
        {
            startLoad(true);
        }
    }

    /**
     * Only a refresh shows the spinner from code; a load-more relies on the pull indicator, if
     * any, that the user started.
     */
    private void startLoad(boolean refresh)
    {
        if (!loading)
        {
            loading = true;

            if (refresh)
            {
                mRefreshLayout.setRefreshing();
            }

            requestProfit(refresh);
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar)
    {
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.my_profit);
    }

    /**
     * A null list is ignored. An empty page on refresh keeps the old rows and leaves hasMore
     * unchanged, while an empty page on load-more shows the no-more toast and stops paging.
     */
    @UiThread
    protected void showProfits(List<Profit.Detail> list, boolean refresh)
    {
        if (list != null)
        {
            if (list.isEmpty())
            {
                if (!refresh)
                {
                    showToast(R.string.general_nomore);
                    hasMore = false;
                }
            } else
            {
                if (refresh)
                {
                    details.clear();
                    if (details.isEmpty())
                    {
                        // A full page of 10 leaves paging on; a page of 7 turns it off.
                        hasMore = list.size() < 10 ? false : true;
                        details.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else
                    {
                        details.addAll(0, list);
                        adapter.notifyItemRangeInserted(recyclerView.getHeaderCount(), list.size());
                    }
                } else
                {
                    hasMore = list.size() >= 10 ? true : false;
                    // Example: 20 loaded rows and 1 header put the new rows at adapter position
                    // 21, for list.size() items.
                    int pos = details.size();
                    details.addAll(list);
                    adapter.notifyItemRangeInserted(pos + recyclerView.getHeaderCount(), list.size());
                }
            }
        }
    }

    protected void requestProfit(final boolean refresh)
    {
        // Cursor: 0 on refresh or when nothing is loaded, otherwise the rank id of the last row.
        // Example: a last row with rank id 57 asks for the 10 entries after 57.
        int after = 0;
        if (!refresh && !details.isEmpty())
        {
            Profit.Detail detail = details.get(details.size() - 1);
            after = detail.getRankId();
        }
        api.getRedPackets(after, 10, new SimpleCallback<Profit>()
        {
            @Override
            public void onResult(NetResponse<Profit> response)
            {
                // The flag and the indicator are reset before the error check, so a failed request
                // can be retried by pulling again.
                loading = false;
                mRefreshLayout.onRefreshComplete();
                if (!response.hasError())
                {
                    Profit profit = response.getData();
                    // Totals are refreshed only with the first page; a load-more keeps the figures
                    // already shown.
                    if (refresh)
                    {
                        mReceivedTv.setText(profit.getReceivedAmount() + "");
                        mUnreceivedTv.setText(profit.getUnreceivedAmount() + "");
                    }
                    showProfits(profit.getDetails(), refresh);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // ReceiveProfitActivity sets RESULT_OK after a successful claim, so the list and the
        // totals are reloaded from the start.
        if (resultCode == Activity.RESULT_OK)
        {
            startLoad(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profit);
        initViews();
        initData();
    }

    private class ProfitAdapter extends BaseRecyclerAdapter<Profit.Detail>
    {
        public ProfitAdapter(Context context)
        {
            super(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return createHolder(parent, viewType);
        }

        public ProfitViewHolder createHolder(ViewGroup parent, int viewType)
        {
            return new ProfitViewHolder(mInflater.inflate(R.layout.item_profit, parent, false), mItemClickListener);
        }

        /**
         * Only a click on the receive button opens the claim screen, with request code 0; mContext
         * is this activity, which makes the Activity cast hold.
         */
        public void onReceiveClick(View view, int position)
        {
            if (position >= 0 && position < mItems.size())
            {

                switch (view.getId())
                {
                    case R.id.item_profit_receive_tv: {
                        ((Activity) mContext).startActivityForResult(ReceiveProfitActivity.newIntent(mContext, mItems.get(position)), 0);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        private class ProfitViewHolder extends BaseViewHolder<Profit.Detail>
        {
            @BindView(viewId = R.id.item_profit_title_tv)
            private TextView mTitleTv;
            @BindView(viewId = R.id.item_profit_subtitle_tv)
            private TextView mSubtitleTv;
            @BindView(viewId = R.id.item_score_time_tv)
            private TextView mTimeTv;
            @BindView(viewId = R.id.item_profit_received_tv)
            private TextView mReceivedTv;
            @BindView(viewId = R.id.item_profit_receive_tv)
            private TextView mReceiveTv;

            public ProfitViewHolder(View view, final OnItemClickListener itemClickListener)
            {
                super(view, itemClickListener);
                // The receive button forwards its own view and layout position, so onReceiveClick
                // can match on its id.
                if (itemClickListener != null)
                {
                    mReceiveTv.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            itemClickListener.onItemClick(v, getLayoutPosition());
                        }
                    });
                }
            }

            // Each [...] segment is tinted with the color resource at the same index.
            private Spanned buildSpanned(@NonNull Context context, @NonNull String desc, @NonNull String highlight, int descColor, int highlightColor)
            {
                // Produces two segments: desc in the first colour, then highlight in the second.
                return TextUtil.fromHtmlWithColorResources("[" + desc + "][" + highlight + "]", context, new int[]{descColor, highlightColor});
            }

            @Override
            public void recycle()
            {
                super.recycle();
            }

            @Override
            public void bindData(Context context, int position, Profit.Detail item)
            {
                // Received rows show the time and the amount; unreceived rows show the receive
                // button instead.
                mTimeTv.setVisibility(item.isReceived() ? View.VISIBLE : View.GONE);
                mReceivedTv.setVisibility(item.isReceived() ? View.VISIBLE : View.GONE);
                mReceiveTv.setVisibility(item.isReceived() ? View.GONE : View.VISIBLE);

                final String title = item.getTitle();
                if (item.isReceived())
                {
                    // An empty title falls back to a default received label.
                    String text = TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.profit_detail_red_envelope_received) : title;
                    mTitleTv.setText(text);
                    mSubtitleTv.setText(context.getString(R.string.alipay_account) + item.getAlipay());
                    mTimeTv.setText(item.getTime());
                    mReceivedTv.setText(item.getAmount());

                } else
                {
                    String desc = TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.profit_detail_buy_course) : title;
                    // For an unreceived row, the title or the default text is followed by the
                    // unreceived marker in main_red.
                    mTitleTv.setText(buildSpanned(context, desc, context.getString(R.string.profit_detail_red_envelope_unreceived), R.color.textColor_19, R.color.main_red));

                    // Subtitle: the amount label, then the amount with a 元 suffix in main_red.
                    mSubtitleTv.setText(buildSpanned(context, context.getString(R.string.profit_amount), item.getAmount() + "元", R.color.textColor_99, R.color.main_red));
                }

            }
        }
    }
}
