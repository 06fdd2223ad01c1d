/*
 * Adapter and view holder for buyer rows. Each row shows a buyer's logo, name, purchase time and
 * amount, with the amount worded for either courses or goods. BaseGoodsFragment also calls
 * createHolder and bindData directly to build rows outside a RecyclerView, passing negative
 * positions.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.player.Investor;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

public class InvestorAdapter extends BaseRecyclerAdapter<Investor> {
    /**
     * Chooses the amount wording and is passed to each holder it creates.
     */
    private boolean courseMode;

    public InvestorAdapter(Context context, boolean courseMode) {
        super(context);
        this.courseMode = courseMode;
    }

    /**
     * Public so rows can be built without a RecyclerView; viewType is not used here.
     */
    public InvestorViewHolder createHolder(ViewGroup parent, int viewType) {
        return new InvestorViewHolder(mInflater.inflate(R.layout.item_investor, parent, false),
                mItemClickListener, courseMode);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class InvestorViewHolder extends BaseViewHolder<Investor> {

        @BindView(viewId = R.id.investor_logo_imageview)
        private ImageView logo;

        @BindView(viewId = R.id.investor_name_textview)
        private TextView name;

        @BindView(viewId = R.id.investor_time_textview)
        private TextView time;

        @BindView(viewId = R.id.investor_money_textview)
        private TextView money;
        private boolean courseMode;

        public InvestorViewHolder(View itemView, OnItemClickListener listener, boolean courseMode) {
            super(itemView, listener);
            // Keeps its own reference to the listener for the click handler attached in bindData.
            this.clickListener = listener;
            this.courseMode = courseMode;
        }

        private OnItemClickListener clickListener;

        @Override
        public void bindData(Context context, final int position, Investor data) {
            // A click handler is attached only for negative positions, the numbering
            // BaseGoodsFragment uses, and it passes that same negative position back.
            if (position < 0 && clickListener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(itemView, position);
                    }
                });
            }
            ImageLoaderHelper.displayScaled(data.getLogo(), logo, R.drawable.default_avatar_02);
            name.setText(data.getName());
            time.setText(data.getBuyTimeDesc());
            // Course rows and goods rows get different sentences, and the amount fills %1$s in
            // either one.
            String template = this.courseMode ? "报名课程并充值了 [%1$s] 学分" : "认购球衣花费 [%1$s] 元";
            money.setText(TextUtil.fromHtmlWithColors(String.format(template, data.getAmount()),
                    new int[]{ThemeColors.mainColor}));
        }
    }
}
