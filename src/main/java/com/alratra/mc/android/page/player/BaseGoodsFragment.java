/*
 * Shared base for the pages that each show one goods or course item of a player. It loads the
 * detail for a player id and goods id, then hands the result to the subclass through onDataLoaded.
 * A subclass must set refreshLayout in onCreateView, as GoodsDetailFragment does, because
 * setupRefresh and loadData use it. The subclass also renders the data, sets the state of the
 * activity's shared buy button in updateBuyButton, and starts the purchase in startPurchase. Both
 * pull-to-refresh and the first onActivityCreated go through loadData, and the buy button is bound
 * only while this page is the visible one.
 */
package com.alratra.mc.android.page.player;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.DensityUtil;
import com.common.lib.util.TextUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshNestedScrollView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.GoodsDetail;
import com.alratra.mc.android.bean.player.Investor;
import com.alratra.mc.android.net.PlayerApi;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.base.DataFragment;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.user.UserCenterActivity;

import java.util.ArrayList;

/**
 * 商品/课程详细页面
 */

public abstract class BaseGoodsFragment extends DataFragment<GoodsDetail, PlayerApi> {
    /**
     * True when the concrete class is PlayerCourseFragment or one of its supertypes; it selects
     * the course wording in the buyer label and rows and is passed to the investor list.
     */
    protected final boolean isCourse = getClass().isAssignableFrom(PlayerCourseFragment.class);

    /**
     * Set by the subclass's onCreateView; setupRefresh, loadData and the collapse in bindBuyers
     * dereference it, so it must be set before onActivityCreated.
     */
    protected PullToRefreshNestedScrollView refreshLayout;

    /**
     * Read in onActivityCreated from the arguments written by createArgs and sent with each detail
     * request.
     */
    protected int playerId, goodsId;
    /**
     * Item being shown; stays null until a subclass sets it from loaded data, and while it is null
     * bindBuyAction binds no listener.
     */
    protected Goods goods;

    @BindView(viewId = R.id.player_buyers_layout)
    protected LinearLayout buyersLayout;

    /**
     * One-shot request set by InvestInfoFragment.requestCollapse; bindBuyers acts on it once and
     * then clears it.
     */
    public boolean collapseOnLoad = false;

    protected abstract void onDataLoaded();

    /**
     * Returns whether the button should react to clicks; when it returns false, bindBuyAction
     * leaves the button with no listener.
     */
    protected abstract boolean updateBuyButton(TextView buyBtn);

    protected abstract void startPurchase(PlayerDetailActivity activity);

    /**
     * Key "param_id" holds the player id and "param_data" the goods id; onActivityCreated reads
     * back the same keys.
     */
    protected static Bundle createArgs(int playerId, int goodsId) {
        Bundle args = new Bundle();
        args.putInt("param_id", playerId);
        args.putInt("param_data", goodsId);
        return args;
    }

    /**
     * Every pull on the refresh view starts a new detail request through loadData.
     */
    protected void setupRefresh() {
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<NestedScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<NestedScrollView> refreshView) {
                loadData();
            }
        });
    }

    @OnClick(viewIds = R.id.goods_detail_buyers_layout)
    protected void clickBuyers() {
        startActivity(InvestorListActivity.createIntent(getActivity(), playerId, goodsId, isCourse));

    }

    @OnClick(viewIds = R.id.goods_detail_insurance_layout)
    protected void clickInsurance() {
        startActivity(GeneralWebViewActivity.createIntent(getActivity(), "保障措施", "/mendez_home/safeguard"));
    }

    protected void loadData() {
        // The spinner is shown for the length of the request and is stopped in the callback
        // whatever the outcome, errors included.
        refreshLayout.setRefreshing();
        mLoader = mRequest.getGoodsDetail(playerId, goodsId, new SimpleCallback<GoodsDetail>() {
            @Override
            public void onResult(NetResponse<GoodsDetail> resp) {
                refreshLayout.onRefreshComplete();
                // Errors and responses that arrive after the fragment has left its activity are
                // dropped, and a null payload keeps the previously loaded mData, so the page is
                // rebound only on usable data.
                if (!resp.hasError() && getActivity() != null) {
                    mData = resp.getData();
                    if (mData != null) {
                        onDataLoaded();
                    }
                }
            }
        });
        // Passes true when this page is not the visible one at the moment the request is made.
        mLoader.setResponseCached(!getUserVisibleHint());
    }

    /**
     * The buy button belongs to PlayerDetailActivity and is shared by all pages, so only the
     * visible page may change it.
     */
    protected void bindBuyAction() {
        if (getUserVisibleHint()) {
            final PlayerDetailActivity activity = (PlayerDetailActivity) getActivity();

            TextView buyBtn = activity.getBuyButton();
            // Cleared first so that a listener left by another page or by an earlier state does
            // not survive when this page has nothing to sell.
            buyBtn.setOnClickListener(null);

            if (mData == null || goods == null || !updateBuyButton(buyBtn)) {
                return;
            }

            buyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Login is checked when the button is clicked, not when it is bound, so
                    // logging in later takes effect without a rebind.
                    if (isLoggedIn()) {
                        startPurchase(activity);
                    } else {
                        showToast("请先登录");
                        startActivity(LoginActivity.newIntentNone(v.getContext()));
                    }
                }
            });
        }
    }

    /**
     * Needs mData and the fragment's view. It rebuilds the rows from scratch on each call, so
     * calling it again, as requestCollapse does, does not duplicate them.
     */
    protected void bindBuyers() {
        buyersLayout.removeAllViews();
        View container = getView().findViewById(R.id.player_buyers_container_layout);

        final ArrayList<Investor> buyers = mData.getBuyerList();

        // The section is hidden when the count is 0 even if a list came back, and also when the
        // list is null or empty even if the count is positive.
        if (mData.getBuyerCount() == 0 || buyers == null || buyers.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }

        container.setVisibility(View.VISIBLE);
        setTextById(R.id.player_buyerslabel_textview, TextUtil.fromHtmlWithColors(String.format(
                isCourse ? "课程报名人数([%1$d人])" : "用户认购动态([%1$d人])",
                mData.getBuyerCount()), new int[]{ThemeColors.mainColor}));

        // Each divider is one pixel high and spans the width minus 12dp on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1
        );
        params.leftMargin = params.rightMargin = DensityUtil.dpToPx(12.0F);

        // Rows are numbered downward from -1 so that InvestorViewHolder attaches its click
        // handler. Buyer i gets -(i+1), which the click listener maps back with -position - 1; for
        // example, -3 gives index 2.
        int index = 0;
        InvestorAdapter adapter = new InvestorAdapter(getActivity(), isCourse);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object... args) {
                // Holders are bound with negative positions: -1 is the first buyer
                startActivity(UserCenterActivity.newIntent(view.getContext(), buyers.get(-position - 1).getId()));
            }
        });

        for (Investor investor : buyers) {
            // Dividers go only between rows, because the layout is still empty before the first
            // row.
            if (buyersLayout.getChildCount() > 0) {
                View divider = new View(getActivity());
                divider.setBackgroundColor(ThemeColors.lineColor);
                buyersLayout.addView(divider, params);
            }

            InvestorAdapter.InvestorViewHolder holder = adapter.createHolder(buyersLayout, 0);
            holder.bindData(getActivity(), --index, investor);
            buyersLayout.addView(holder.itemView);

            // Stops after the row numbered -4, so at most four buyers are shown; a list of six
            // leaves out the last two.
            if (index <= -4) {
                break;
            }
        }

        // Posted so the app bar collapse and the scroll to the bottom run after the new rows are
        // laid out. The flag is cleared at once so later rebinds do not scroll again.
        if (collapseOnLoad) {
            buyersLayout.post(new Runnable() {
                @Override
                public void run() {
                    FragmentActivity activity = getActivity();
                    AppBarLayout appBarLayout = (AppBarLayout) activity.findViewById(R.id.common_appbar_layout);
                    appBarLayout.setExpanded(false);

                    NestedScrollView nsv = refreshLayout.getRefreshableView();
                    nsv.fullScroll(NestedScrollView.FOCUS_DOWN);
                }
            });
            collapseOnLoad = false;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        playerId = getArguments().getInt("param_id");
        goodsId = getArguments().getInt("param_data");
        // A page restored with its activity was not made by the pager's getItem, which sets the request.
        if (mRequest == null) {
            mRequest = ((PlayerDetailActivity) getActivity()).getPlayerApi();
        }
        // The listener is set before the first load so pulls work from the start.
        setupRefresh();

        // Data already held from an earlier load is rebound to the new view instead of being
        // requested again.
        if (mData == null) {
            loadData();
        } else {
            onDataLoaded();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebinds the shared buy button whenever this page becomes the visible one. Before the
        // data has loaded this only clears the button's listener; a page not yet attached binds it
        // when its data loads.
        if (isVisibleToUser && isAdded()) {
            bindBuyAction();
        }
    }
}
