/*
 * Lists the user's shirts in a pull-to-refresh recycler, ten per page, and opens a shirt's order
 * when its row is tapped. onCreate sets the layout, setupList wires the list, adapter and
 * listeners, and then initData hands the shirts list to the adapter and loads the first page if
 * the list is empty. Every load goes through loadShirts, whose loading flag allows one request at
 * a time. requestShirts builds the cursor, and onShirtsLoaded merges the page into shirts and
 * updates hasMore. The list is changed in place, and the adapter is then notified.
 */
package com.alratra.mc.android.page.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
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
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Shirt;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

@PageName
public class MyShirtsActivity extends BaseAppBarActivity implements View.OnClickListener
{
	// Vars
	protected MendezApi api;
	
	/**
	 * Given to the adapter in initData; the methods here change this list in place and then notify
	 * the adapter.
	 */
	private List<Shirt> shirts;
	
	// Layout
	private HeaderRecyclerView recyclerView;
	
	@BindView(viewId = R.id.pulltorefresh_linear_recyclerview)
    private PullToRefreshLinearRecyclerView mRefreshLayout;
	
	private ShirtAdapter adapter;
	
	// State
	private boolean hasMore = true;
	/**
	 * Set in loadShirts and cleared in onShirtsLoaded; while it is true, further pull or scroll
	 * loads are dropped.
	 */
	protected boolean loading = false;
	
	// Statics
	public static Intent newIntent(Context context)
	{
		return new Intent(context, MyShirtsActivity.class);
	}
	
	
	// Private
	private void setupList()
	{
    	// BOTH lets a pull-down reload from the start and a pull-up append the next page.
    	mRefreshLayout.setMode(PullToRefreshBase.Mode.BOTH);
    	mRefreshLayout.setBackgroundColor(getResources().getColor(R.color.line_color));
    	recyclerView = mRefreshLayout.getRefreshableView();
    	adapter = new ShirtAdapter(this);
    	adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object... extra)
			{
				// Adapter positions count header rows, so the header count is subtracted to index
				// shirts; with one header, position 3 opens shirts.get(2).
				adapter.openOrder(view, position - recyclerView.getHeaderCount());
			}
		});
    	recyclerView.setAdapter(adapter);
        recyclerView.addDivider(0.0F, 0.0F, R.color.transparent, 15.0F);
        mRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderRecyclerView>()
        {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView)
			{
				// Refresh
				loadShirts(true);
			}
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderRecyclerView> refreshView)
			{
				// Append
				if (hasMore)
				{
					loadShirts(false);
				}
				else
				{
					showToast(R.string.general_nomore);
					// No request runs here to end the pull-up indicator, so it is closed after 500
					// ms.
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
			public void onLoadMore()
			{
				// Scrolling near the end appends only while more pages are expected and the
				// receiver reports a connection.
				if (hasMore && MCApplication.getInstance().getReceiver().isConnected())
					loadShirts(false);
			}
		});
        ImageLoaderHelper.attachScrollListener(recyclerView);
        ImageView emptyView = new ImageView(this);
        emptyView.setImageResource(R.drawable.bg_empty);
        emptyView.setScaleType(ImageView.ScaleType.CENTER);
        emptyView.setPadding(0, 50, 0, 0);
        recyclerView.setEmptyView(emptyView);
    }
    
    private void initData()
    {
    	if (api == null) api = new MendezApi(this);
    	if (shirts == null) shirts = new ArrayList<Shirt>();
    	adapter.setItems(shirts);
    	// Loads only when the list is empty, so a list already held skips the first request.
    	if (shirts.isEmpty()) loadShirts(true);
    	
    }
    
    private void loadShirts(boolean refresh)
    {
    	if (!loading)
    	{
    		loading = true;
    		// Only a refresh shows the refresh indicator from code.
    		if (refresh)
    		{
    			mRefreshLayout.setRefreshing();
    		}
    		requestShirts(refresh);
    	}
    }
	
	
    // Protected
    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar)
    {
        super.setupToolbar(toolbar);
        ((CoordinatorLayout.LayoutParams) mRefreshLayout.getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
        appBarHelper.getTitleView().setText(R.string.mine_shirts);
    }
    
    @UiThread
    protected void onShirtsLoaded(List<Shirt> shirts, boolean isRefresh)
    {
    	// Both are reset before any early return, so a null or empty response still ends the
    	// spinner and allows the next load.
    	loading = false;
    	mRefreshLayout.onRefreshComplete();
    	// A null page leaves the list and hasMore as they are.
    	if (shirts == null) return;
    	// An empty refresh keeps the old rows; an empty append marks the end of the list.
    	if (shirts.isEmpty())
    	{
    		if (!isRefresh)
    		{
				showToast(R.string.general_nomore);
    			hasMore = false;
    		}
    		return;
    	}
    	
    	if (isRefresh)
    	{
    		// A refresh drops the held rows and takes the new page in their place, with hasMore
    		// true only for a full page: 10 shirts back keeps paging, 7 stops it.
    		this.shirts.clear();
    		if(this.shirts.isEmpty()){
    			hasMore = shirts.size() >= 10;
    	        this.shirts.addAll(shirts);
    			adapter.notifyDataSetChanged();
    		}else{
                this.shirts.addAll(0, shirts);
                adapter.notifyItemRangeInserted(recyclerView.getHeaderCount(), shirts.size());
    		}
    	}
    	else
    	{
    		hasMore = shirts.size() >= 10;
    		// New rows start after the held ones plus the header rows; with 10 held and one
    		// header, a page of 10 is announced at position 11, count 10.
    		int index = this.shirts.size();
    		this.shirts.addAll(shirts);
			adapter.notifyItemRangeInserted(index + recyclerView.getHeaderCount(), shirts.size());
    	}
    }
    
    /**
     * The cursor is the id of the last shirt held, or 0 on refresh or when the list is empty. The page size is
     * 10.
     */
    protected void requestShirts(final boolean refresh)
    {
    	int id = 0;
    	if (!refresh && !shirts.isEmpty()) id = shirts.get(shirts.size() - 1).getId();
    	api.getClothes(id, 10, new SimpleCallback<List<Shirt>>() {
            @Override
            public void onResult(NetResponse<List<Shirt>> response)
			{
                // The data is passed on without checking the response for errors; onShirtsLoaded
                // treats null as nothing to add.
                List<Shirt> shirts = response.getData();
				onShirtsLoaded(shirts, refresh);
            }
        });
    }


    // Public
    @Override
    public void onClick(View view)
    {
	
    }
    
    
    // Override
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Setup Layout
        setContentView(R.layout.view_pulltorefresh_linear_recyclerview_vertical);
        // setupList must run before initData, which uses the adapter that setupList creates.
        setupList();
        
        // Setup Data
        initData();
    }
}
