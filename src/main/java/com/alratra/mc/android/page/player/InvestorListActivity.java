/*
 * Shows a paged list of the people who bought or enrolled for one player and goods pair, fetched
 * from PlayerApi ten rows at a time. Pulling down calls loadInvestors(true), which restarts from
 * the first page and rewrites the header totals. Pulling up, or scrolling near the end, loads the
 * next page by passing the saved pageEndId cursor. The loading flag allows only one request at a
 * time, and hasMore allows a next page only after a full one. The mode flag picks the titles,
 * labels and request type.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.widget.OnLoadMoreListener;
import com.handmark.pulltorefresh.library.HeaderRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshLinearRecyclerView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Investor;
import com.alratra.mc.android.net.PlayerApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.user.UserCenterActivity;

import java.util.ArrayList;

/**
 * 认购学员列表
 */
public class InvestorListActivity extends BaseAppBarActivity {
  private InvestorAdapter adapter;
  /**
   * loading is true while a request is in flight. hasMore turns true only some time after a page
   * of ten arrives.
   */
  private boolean isEnrollMode, hasMore, loading;
  private PlayerApi investorApi;
  private HeaderRecyclerView recyclerView;
  /**
   * The cursor returned by the last response, sent to fetch the following page. Refreshes ignore
   * it and send null.
   */
  private String pageEndId;
  private int playerId, goodsId;
  /**
   * The same list instance is handed to the adapter on each refresh, so appending to it and
   * notifying the adapter updates the rows. It stays null until the first refresh succeeds.
   */
  private ArrayList<Investor> investors;
  @BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
  private PullToRefreshLinearRecyclerView refreshLayout;

  /**
   * Both ids must be positive or onCreate closes the page. The mode flag is stored
   * under "param_data".
   */
  public static Intent createIntent(Context context, int playerId, int goodsId, boolean isEnrollMode) {
    Intent intent = new Intent(context, InvestorListActivity.class);
    intent.putExtra("param_id", playerId);
    intent.putExtra("param_uid", goodsId);
    intent.putExtra("param_data", isEnrollMode);
    return intent;
  }

  private void initViews() {

    refreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
    recyclerView = refreshLayout.getRefreshableView();
    recyclerView.setBackgroundColor(Color.WHITE);
    adapter = new InvestorAdapter(this, isEnrollMode);
    adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(final View view, int position, Object... args) {
        // Adapter positions count the header rows, so they are subtracted to index investors. For
        // example, with one header, a click at position 3 opens investors.get(2).
        int dataPosition = position - recyclerView.getHeaderCount();
        startActivity(UserCenterActivity.newIntent(view.getContext(), investors
                .get(dataPosition).getId()));
      }
    });
    recyclerView.setAdapter(adapter);

    //上下拉刷新监听
    refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>() {

      @Override
      public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
        loadInvestors(true);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView) {
        if (hasMore) {
          loadInvestors(false);
        } else {
          showToast(R.string.general_nomore);
          // Even with nothing to load, the pull-up indicator is shown, so it is dismissed after
          // 500 ms.
          refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
              refreshLayout.onRefreshComplete();
            }
          }, 500);
        }
      }
    });

    //滑动状态监听
    recyclerView.addOnScrollListener(new OnLoadMoreListener(2) {
      @Override
      public void onLoadMore() {
        // Scroll-triggered loads are skipped unless a full page came back last time. Overlapping
        // triggers are dropped by the loading check in loadInvestors.
        if (hasMore)
          loadInvestors(false);
      }
    });
    recyclerView.addDivider(12f, 12f, R.color.line_color, 0.5f);

    // 添加图片加载滚动监听
    ImageLoaderHelper.attachScrollListener(recyclerView);

    // The recycler shows this image in place of rows when it has no items.
    ImageView emptyView = new ImageView(this);
    emptyView.setImageResource(R.drawable.bg_empty);
    emptyView.setScaleType(ImageView.ScaleType.CENTER);
    recyclerView.setEmptyView(emptyView);
  }

  private void loadInvestors(final boolean refresh) {
    // Drop the call while another request is running, so pull and scroll triggers cannot fetch or
    // append the same page twice.
    if (loading)
      return;

    loading = true;
    if (refresh)
      refreshLayout.setRefreshing();

    // The type argument is 1 in enroll mode and 2 otherwise, the page size is 10, and a refresh
    // sends a null cursor to start over.
    investorApi.getBuyerList(playerId, goodsId, isEnrollMode ? 1 : 2, 10,
            refresh ? null : pageEndId,
            new SimpleCallback<Investor.InvestorList>() {
              @Override
              public void onResult(NetResponse<Investor.InvestorList> response) {
                // Cleared before the error checks, so a failed or empty response still ends the
                // spinner and allows a retry.
                loading = false;
                refreshLayout.onRefreshComplete();
                if (response.hasError()) return;

                Investor.InvestorList data = response.getData();
                if (data == null) return;

                pageEndId = data.getEndId();
                if (refresh) {
                  setTextById(R.id.investor_count_textview, String.valueOf(data.getBuyerCount()));
                  setTextById(R.id.investor_amount_textview, TradePlayerAdapter.formatInteger(data
                          .getBuyerAmount()));
                  // A refresh replaces the adapter's list with a new empty one, dropping the old
                  // rows before the first page is added.
                  investors = new ArrayList<>();
                  adapter.setItems(investors);
                }
                // Reset on every response. It becomes true again only when this page is full, so a
                // page of 7 ends paging and a page of 10 keeps it open.
                hasMore = false;
                ArrayList<Investor> list = data.getBuyerList();
                if (list != null && !list.isEmpty()) {
                  // The insert is offset by the header count to match adapter positions. With 10
                  // rows already loaded and one header, the new rows are inserted from position
                  // 11.
                  final int beginPosition = investors.size();
                  investors.addAll(list);
                  adapter.notifyItemRangeInserted(beginPosition + recyclerView.getHeaderCount(),
                          list.size());
                  if (list.size() >= 10)
                    refreshLayout.postDelayed(new Runnable() {
                      @Override
                      public void run() {
                        hasMore = true;
                      }
                    }, 300);
                }
              }
            });
  }

  @Override
  protected void setupToolbar(@NonNull Toolbar toolbar) {
    super.setupToolbar(toolbar);
    // The mode picks the title and both header labels, matching the request type sent in
    // loadInvestors.
    appBarHelper.getTitleView().setText(isEnrollMode ? "学员报名动态" : "用户认购动态");
    setTextById(R.id.investor_countlabel_textview, isEnrollMode ? "已报名学员(个)" : "已认购学员(个)");
    setTextById(R.id.investor_amountlabel_textview, isEnrollMode ? "已报名总学分" : "成交额");
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // These keys match createIntent. A missing id reads as 0 and fails the check below, and a
    // missing mode flag defaults to enroll mode.
    playerId = getIntent().getIntExtra("param_id", 0);
    goodsId = getIntent().getIntExtra("param_uid", 0);
    isEnrollMode = getIntent().getBooleanExtra("param_data", true);
    if (playerId <= 0 || goodsId <= 0) {
      showToast("参数错误");
      finish();
    } else {
      // The layout is set before initViews, which works on its views. investorApi is created
      // before the first loadInvestors call, which uses it.
      setContentView(R.layout.activity_investorlist);
      initViews();
      investorApi = new PlayerApi(this);
      loadInvestors(true);
    }
  }
}
