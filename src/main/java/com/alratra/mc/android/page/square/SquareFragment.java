/*
 * Shows a lobby page: a header with platform turnover and buyer count, a scrolling trade-news
 * ticker and an ad banner, above a paged list of tradable players. onActivityCreated builds the
 * views and starts a refresh that may first be answered from cache. Pull-down refreshes from the
 * network, while pull-up or scrolling near the end fetches the next page of 10 using the last
 * shown player's id. A loading flag allows one request at a time, and canLoadMore, set only after
 * a full page, gates paging.
 */
package com.alratra.mc.android.page.square;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.common.lib.bind.BindView;
import com.common.lib.bind.ViewInjector;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Advert;
import com.alratra.mc.android.bean.SquareData;
import com.alratra.mc.android.bean.player.TradePlayer;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.PlayerApi;
import com.alratra.mc.android.page.base.BaseAppBarFragment;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.mine.qa.QAActivity;
import com.alratra.mc.android.page.player.PlayerDetailActivity;
import com.alratra.mc.android.page.player.TradePlayerAdapter;

import java.util.ArrayList;

@PageName(name = "大厅")
public class SquareFragment extends BaseAppBarFragment {

    @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView refreshLayout;

    @BindView(viewId = R.id.square_profit_textview)
    private TextView profitView;

    @BindView(viewId = R.id.marquee_news_layout)
    private ViewFlipper newsFlipper;

    /**
     * List inside the pull-to-refresh wrapper. It carries a header row, so adapter positions are
     * offset by getHeaderCount.
     */
    private HeaderRecyclerView recyclerView;
    private TradePlayerAdapter adapter;

    private PlayerApi tradeApi;
    /**
     * Backing list shared with the adapter; each refresh replaces it with a new list and each page
     * appends to it.
     */
    private ArrayList<TradePlayer> players;

    /**
     * Cleared on every response and set again only after a full page of 10.
     */
    private boolean canLoadMore;
    /**
     * Set while a request is outstanding; loadSquareData returns at once while it is set.
     */
    private boolean loading = false;
    /**
     * Created in setupToolbar; its selected state shows whether there are new messages.
     */
    private ImageView serviceButton;

    @BindView(viewId = R.id.square_ad_imageview)
    private ImageView advertView;


    /**
     * Fills the header from one response. refreshView turns on the turnover count-up, which runs
     * from 90% to 100% over one second: for a turnover of 1000000 it starts at 900000, with each
     * frame truncated to int. Only the first advert is shown, and when the list is empty the
     * banner keeps its previous image and click handler. serviceButton is dereferenced here, so
     * toolbar setup must have run before the first response.
     */
    private void bindSquareData(SquareData data, boolean refreshView) {
        serviceButton.setSelected(data.hasNewMsg());
        if (data.getPlatformData() != null) {
            profitView.setText(TradePlayerAdapter.formatInteger(data.getPlatformData().getTurnover()));
            setTextById(R.id.square_investor_textview, String.valueOf(data.getPlatformData().getAllBuyerNum()));

            if (refreshView) {
                ValueAnimator animator = ValueAnimator.ofFloat(0.9F, 1F).setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        profitView.setText(TradePlayerAdapter.formatInteger((int) (animatedValue * data.getPlatformData().getTurnover())));
                    }
                });
                animator.start();
            }
        }


        showTradeNews(data.getTradeList());

        if (data.getAdvertList() != null && !data.getAdvertList().isEmpty()) {
            final Advert advert = data.getAdvertList().get(0);
            ImageLoaderHelper.displayWithPlaceholder(advert.getLogo(), advertView, R.drawable.default_banner);
            advertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = advert.getIntent(view.getContext());
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the ticker with one single-line TextView per trade message. It is stopped and
     * emptied first so views don't pile up across refreshes. A single item stays still, and a null
     * or empty list leaves the ticker empty.
     */
    private void showTradeNews(ArrayList<SquareData.TradeInfo> list) {
        newsFlipper.stopFlipping();
        newsFlipper.removeAllViews();
        if (list != null && !list.isEmpty()) {
            FragmentActivity activity = getActivity();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            for (SquareData.TradeInfo trade : list) {
                TextView textView = new TextView(activity);
                textView.setTextSize(14);
                textView.setTextColor(getResources().getColor(R.color.textColor_40));
                textView.setText(trade.getMessage(activity));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setSingleLine();
                newsFlipper.addView(textView, params);
            }

            if (list.size() > 1) {
                newsFlipper.startFlipping();
            }
        }

    }

    private void loadSquareData(final boolean refresh, final boolean cache) {
        if (this.loading) {
            return;
        }
        this.loading = true;

        if (refresh) {
            refreshLayout.setRefreshing();
        }

        // A refresh asks from minId 0; paging passes the id of the last loaded player, e.g. 537
        // when the 20th and last player has id 537, always with a page size of 10.
        int minId = refresh || this.players == null || this.players.size() == 0 ? 0 : this.players.get(this.players.size() - 1).getId();
        tradeApi.getSquareIndex(cache, 10, minId, new SimpleCallback<SquareData>() {
            @Override
            public void onResult(NetResponse<SquareData> response) {
                // With cache on, a cached result keeps loading set, so no new request can start
                // before the later non-cached result clears it.
                if (!cache || !response.getCached()) {
                    loading = false;
                }
                refreshLayout.onRefreshComplete();

                if (response.hasError()) {
                    return;
                }

                if (getActivity() != null) {
                    SquareData data = response.getData();
                    if (data != null) {
                        if (refresh) {
                            // The header animates on a cached result, on a non-cached request, or
                            // when no list exists yet; a network result that follows a cached one
                            // does not animate a second time.
                            bindSquareData(data, !cache || response.getCached() || players == null);
                            // A fresh list is handed to the adapter, so earlier rows are gone and
                            // the insert below counts from zero.
                            players = new ArrayList<>();
                            adapter.setItems(players);
                        }

                        // A page of 7 leaves canLoadMore false, so a later pull-up shows the
                        // no-more toast; a page of 10 turns paging back on after 300 ms.
                        canLoadMore = false;
                        ArrayList<TradePlayer> items = data.getPlayerList();
                        if (items != null && !items.isEmpty()) {
                            int start = players.size();
                            players.addAll(items);
                            // Adapter positions include the header, so with one header and 10
                            // existing players the new rows start at position 11.
                            adapter.notifyItemRangeInserted(start + recyclerView.getHeaderCount(), items.size());

                            if (items.size() >= 10) {
                                refreshLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        canLoadMore = true;
                                    }
                                }, 300);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_pulltorefresh_linear_recyclerview_vertical;
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        // Drops the navigation icon, sets the logo, and places the service button at the right end
        // with 6 dp padding and margin.
        toolbar.setNavigationIcon(null);
        appBarHelper.getLogoView().setImageResource(R.drawable.icon_applogo_white);
        serviceButton = appBarHelper.createImageView();
        serviceButton.setImageResource(R.drawable.selector_icon_service);
        int padding = DensityUtil.dpToPx(6);
        serviceButton.setPadding(padding, padding, padding, padding);

        Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        params.rightMargin = padding;
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        toolbar.addView(serviceButton, params);
        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the button clears its new-message mark and opens the Q&A page.
                serviceButton.setSelected(false);
                startActivity(QAActivity.newIntent(activity));
            }
        });

        toolbar.setBackgroundColor(Color.BLACK);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the toolbar expands the app bar without animation and scrolls the list
                // back to the top.
                appBarHelper.getAppBarLayout().setExpanded(true, false);
                recyclerView.smoothScrollToPosition(0);
            }
        });

        CoordinatorLayout.LayoutParams refreshParams = (CoordinatorLayout.LayoutParams) refreshLayout.getLayoutParams();
        // The scrolling behavior lays the list out below the app bar and lets the list's scrolling
        // collapse the bar.
        refreshParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
    }

    private void initViews() {
        refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
        refreshLayout.setBackgroundColor(Color.WHITE);

        recyclerView = refreshLayout.getRefreshableView();
        View headerView = View.inflate(getActivity(), R.layout.include_square_header, null);
        recyclerView.addHeaderView(headerView);
        // The profit text, news ticker and ad image are bound from this header layout, so
        // injection must come before the ticker and ad setup below.
        ViewInjector.inject(this, headerView);

        newsFlipper.setFlipInterval(5000);
        newsFlipper.setInAnimation(getActivity(), R.anim.marquee_in);
        newsFlipper.setOutAnimation(getActivity(), R.anim.marquee_out);

        // The banner's height is one fifth of the screen width, e.g. 216 px on a 1080 px-wide
        // screen.
        advertView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels / 5;
        advertView.requestLayout();
        adapter = new TradePlayerAdapter(getActivity());

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... data) {
                // The adapter position includes the header row, so it is shifted back to index
                // players. When the click passes 2, the detail page opens with buy set; 1 passes
                // the id of the item's first goods, or 0 if it has none.
                TradePlayer item = players.get(position - recyclerView.getHeaderCount());
                boolean buy = false;
                int goodsId = 0;
                if (data != null && data.length > 0) {
                    int id = (int) data[0];
                    if (id == 2) {
                        buy = true;
                    } else if (id == 1) {
                        goodsId = item.getGoodsOne() == null ? 0 : item.getGoodsOne().getId();
                    }
                }

                startActivity(PlayerDetailActivity.newIntentFull(getActivity(), item.getId(), goodsId, buy));
            }
        });

        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                loadSquareData(true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
                if (canLoadMore) {
                    loadSquareData(false, false);
                } else {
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

        // Scrolling near the end fetches the next page without a pull gesture, under the same
        // canLoadMore gate.
        recyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
            @Override
            public void onLoadMore() {
                if (canLoadMore) {
                    loadSquareData(false, false);
                }
            }
        });

        recyclerView.addDivider(0F, 0F, R.color.bg_01, 8F);
        ImageLoaderHelper.attachScrollListener(recyclerView);

        ImageView emptyView = new ImageView(getActivity());
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        recyclerView.setEmptyView(emptyView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are set up before the first load so that its callback can fill them; that first
        // load is a refresh that accepts a cached answer.
        initViews();

        tradeApi = new PlayerApi(getActivity());
        loadSquareData(true, true);
    }
}
