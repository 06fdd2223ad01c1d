/*
 * Binds shirt records to item_shirt rows and opens a shirt's order on request. onCreateViewHolder
 * builds a ShirtViewHolder for every view type and gives it the adapter's item click listener, so
 * taps reach the listener MyShirtsActivity sets, and that listener calls openOrder with an index
 * into the items.
 */
package com.alratra.mc.android.page.mine;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.Shirt;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;
import com.alratra.mc.android.page.player.PayResultActivity;

public class ShirtAdapter extends BaseRecyclerAdapter<Shirt>
{
	// Constructor
	public ShirtAdapter(Context context)
	{
		super(context);
	}
	
	
    public ShirtViewHolder createShirtViewHolder(ViewGroup parent, int viewType)
	{
		return new ShirtViewHolder(mInflater.inflate(R.layout.item_shirt, parent, false), mItemClickListener);
	}

	public void openOrder(View view, int position) {
        // Indexes outside the held items are ignored, so a header or stale position opens nothing.
        if(position<0 || position>=mItems.size()){
            return;
        }
        Shirt shirt = mItems.get(position);
	    // Opens the payment result screen for the shirt's order number, with the flag set to true.
	    mContext.startActivity(PayResultActivity.newIntent(mContext,shirt.getOrderNo(),true));
    }

    // Standard override
    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		return createShirtViewHolder(parent, viewType);
	}
	
	
	private static class ShirtViewHolder extends BaseViewHolder<Shirt>
	{
		// Layout
		@BindView(viewId = R.id.shirt_status_iv)
		protected ImageView mStatusIv;
		
		@BindView(viewId = R.id.shirt_thumbnail_iv)
		protected ImageView mThumbnailIv;
		
		@BindView(viewId = R.id.shirt_name_tv)
		protected TextView mNameTv;
		
		@BindView(viewId = R.id.shirt_price_tv)
		protected TextView mPriceTv;
		
		@BindView(viewId = R.id.shirt_quantity_tv)
		protected TextView mQuantityTv;

		@BindView(viewId = R.id.shirt_quantity2_tv)
		protected TextView mQuantity2Tv;
		
		@BindView(viewId = R.id.shirt_total_price_tv)
		protected TextView mTotalPriceTv;
		
		// Constructor
		public ShirtViewHolder(View itemView, OnItemClickListener listener)
		{
			super(itemView, listener);
		}
		
		
		// Standard override
		@Override
		public void recycle()
		{
			super.recycle();
			// Resource 0 clears the thumbnail so a reused row does not keep the previous shirt's
			// image.
			mThumbnailIv.setImageResource(0);
		}
		
		@Override
		public void bindData(Context context, int pos, Shirt shirt)
		{
			// Any status other than holding shows the returned icon.
			mStatusIv.setImageResource(shirt.getStatus() == Shirt.STATUS_HOLDING ? R.drawable.icon_trade_holding : R.drawable.icon_trade_returned);
			ImageLoaderHelper.displayWithPlaceholder(shirt.getThumbnail(), mThumbnailIv, R.drawable.default_shirt);
			mNameTv.setText(shirt.getName());
			// The leading empty string makes this string concatenation; a char plus a number alone
			// would be added as numbers.
			mPriceTv.setText("" + '¥' + shirt.getPrice());
			mQuantityTv.setText("" + shirt.getQuantity());
			// The total_quantity format string takes the quantity as its argument.
			mQuantity2Tv.setText(context.getString(R.string.total_quantity, shirt.getQuantity()));
			mTotalPriceTv.setText("" + shirt.getTotalPrice());
		}
	}
}
