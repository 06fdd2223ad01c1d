/*
 * Binds trade-player rows for a RecyclerView and formats counts and amounts for display. Every row
 * is inflated from the on-sale layout and held by OnSaleViewHolder, which extends BuyerViewHolder,
 * which extends PlayerViewHolder. Each bindData calls its parent's first, so a subclass can
 * overwrite fields the parent set, as the on-sale holder does with price and rate. Click listeners
 * set in the constructors report a row position plus an extra code that tells the listener which
 * part of the row was tapped. The static format helpers group digits and shorten values of 10000
 * and up to a count of 万 units.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.DensityUtil;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Investor;
import com.alratra.mc.android.bean.player.TradePlayer;
import com.alratra.mc.android.page.base.BaseRecyclerAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TradePlayerAdapter extends BaseRecyclerAdapter<TradePlayer> {

    public TradePlayerAdapter(Context context) {
        super(context);
    }

    /**
     * The player's status is the view type. onCreateViewHolder ignores it, so differing statuses
     * only keep rows in separate recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getStatus();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same on-sale layout and holder are used for every view type.
        View itemView = mInflater.inflate(R.layout.item_player_onsale, parent, false);

        return new OnSaleViewHolder(itemView, mItemClickListener);
    }

    public static class PlayerViewHolder extends BaseViewHolder<TradePlayer> {

        @BindView(viewId = R.id.player_logo_imageview)
        protected ImageView logo;

        @BindView(viewId = R.id.player_name_textview)
        protected TextView name;

        @BindView(viewId = R.id.player_club_imageview)
        protected ImageView club;

        @BindView(viewId = R.id.player_price_textview)
        protected TextView price;

        @BindView(viewId = R.id.player_rate_textview)
        protected TextView rate;

        /**
         * If the layout has a buyers container and a listener is given, tapping the container
         * reports the whole row view with the extra code 1.
         */
        public PlayerViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView, listener);

            View temp = itemView.findViewById(R.id.player_buyers_container_layout);
            if (temp != null && listener != null)
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(PlayerViewHolder.this.itemView, getLayoutPosition(), 1);
                    }
                });
        }

        /**
         * Sets only the shared logo, club badge and name; subclasses bind the remaining fields
         * after calling this.
         */
        @Override
        public void bindData(Context context, int position, TradePlayer item) {
            ImageLoaderHelper.displayWithPlaceholder(item.getLogo(), logo, R.drawable.default_player);
            ImageLoaderHelper.displayWithPlaceholder(item.getTeamLogo(), club, R.drawable.default_club);
            name.setText(item.getName());
        }

    }

    public static class BuyerViewHolder extends PlayerViewHolder {

        @BindView(viewId = R.id.player_buyers_layout)
        protected LinearLayout buyersLayout;

        @BindView(viewId = R.id.player_buyercount_textview)
        protected TextView buyerCount;


        public BuyerViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView, listener);
        }

        /**
         * Drops the avatar views added by bindData, so a reused row does not stack a new set of
         * avatars on top of the old ones.
         */
        @Override
        public void recycle() {
            buyersLayout.removeAllViews();
        }

        @Override
        public void bindData(Context context, int position, TradePlayer item) {
            super.bindData(context, position, item);
            // Base price is the item amount, shortened by formatCount, for example 35000 shown as
            // "3万". The on-sale holder may overwrite it afterwards.
            price.setText(formatCount(item.getAmount()));
            rate.setText(item.getExpectedProfit());
            // The buyer count sits in the bracketed segment, and one color resource is passed for
            // it.
            buyerCount.setText(TextUtil.fromHtmlWithColorResources(String.format(
                    "[%d]人购买", item.getBuyerCount())
                    , context, R.color.textColor_3));

            ArrayList<Investor> investors = item.getInvestors();
            // With no investors, no avatars are added and the "more" icon is not added either.
            if (investors == null || investors.isEmpty())
                return;

            // Each avatar is a 24 dp square with 6 dp of left spacing. Half the size is passed as
            // the image corner value, making the images round.
            int size = DensityUtil.dpToPx(24f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = DensityUtil.dpToPx(6f);

            int count = 0;
            ImageView iv;
            for (Investor investor : investors) {
                iv = new ImageView(context);
                buyersLayout.addView(iv, params);
                ImageLoaderHelper.displayStretched(investor.getLogo(), iv, size / 2,
                        R.drawable.default_avatar_02);
                // Stops after six avatars. For example, with nine investors only the first six are
                // shown.
                if (++count >= 6)
                    break;
            }
            // When there is at least one investor, a "more" icon always follows the avatars, even
            // if all of them fit.
            iv = new ImageView(context);
            buyersLayout.addView(iv, params);
            iv.setImageResource(R.drawable.icon_more2);
        }

    }

    public static class OnSaleViewHolder extends BuyerViewHolder {
        @BindView(viewId = R.id.player_term_textview)
        private TextView term;

        @BindView(viewId = R.id.player_goods_pic_imageview)
        private ImageView goodsPic;

        @BindView(viewId = R.id.player_goods_stock_textview)
        private TextView goodsStock;

        @BindView(viewId = R.id.player_goods_price_textview)
        private TextView goodsPrice;

        @BindView(viewId = R.id.player_goods_increment_textview)
        private TextView goodsIncrement;

        /**
         * setOnClickListener replaces the buyers-container listener set by PlayerViewHolder. On
         * this holder a buyers tap reports the container view with code 2, and a goods tap reports
         * the goods view with code 1.
         */
        public OnSaleViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView, listener);

            if (listener != null) {
                View temp = itemView.findViewById(R.id.player_buyers_container_layout);
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, getLayoutPosition(), 2);
                    }
                });
                temp = itemView.findViewById(R.id.player_goods_layout);
                temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, getLayoutPosition(), 1);
                    }
                });
            }
        }

        /**
         * Course data, when present, replaces the parent's price and rate with the course price
         * and cashback. Without it, only the term is cleared, so price and rate keep the amount
         * and expected profit.
         */
        @Override
        public void bindData(Context context, int position, TradePlayer item) {
            super.bindData(context, position, item);
            Goods temp = item.getCourseOne();
            if (temp != null) {
                price.setText(String.valueOf(temp.getPrice()));
                term.setText(temp.getTerm());
                rate.setText(temp.getCashback());
            } else {
                term.setText(null);
            }
            temp = item.getGoodsOne();
            if (temp != null) {
                ImageLoaderHelper.display(temp.getPic(), goodsPic);
                goodsStock.setText(String.valueOf(temp.getQuantityLeft()));
                goodsPrice.setText(String.valueOf(temp.getPrice()));
                goodsIncrement.setText(temp.getIncrement());
            } else {
                // A recycled row would keep the goods of the item it showed before.
                ImageLoaderHelper.display(null, goodsPic);
                goodsStock.setText(null);
                goodsPrice.setText(null);
                goodsIncrement.setText(null);
            }
        }
    }

    /**
     * Integer division drops the remainder: 123456 becomes 12 and shows as "12万". Values below
     * 10000 are only grouped, for example 9999 stays "9,999".
     */
    public static SpannableStringBuilder formatCount(int count) {
        DecimalFormat format = new DecimalFormat("###,###,###,###");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (count >= 10000) {
            count /= 10000;
            builder.append("万");
            // The half-size span is set on 万 before the number is inserted at index 0. An
            // exclusive-exclusive span does not grow over text inserted at its start, so the span
            // shifts and keeps covering only 万.
            builder.setSpan(new RelativeSizeSpan(0.5f), 0, 1
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.insert(0, format.format(count));
        return builder;
    }

    /**
     * Same shortening as formatCount, keeping up to two decimals: 12345.678 becomes 1.2345678 and
     * shows as "1.23万", while 9999.5 stays "9,999.5".
     */
    public static SpannableStringBuilder formatAmount(float amount) {
        DecimalFormat format = new DecimalFormat("###,###,###,###.##");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (amount >= 10000) {
            amount /= 10000;
            builder.append("万");
            builder.setSpan(new RelativeSizeSpan(0.5f), 0, 1
                    , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        builder.insert(0, format.format(amount));
        return builder;
    }

    /**
     * Groups digits only, with no 万 shortening: 1234567 becomes "1,234,567".
     */
    public static String formatInteger(int number) {
        DecimalFormat format = new DecimalFormat("###,###,###,###");
        return format.format(number);
    }
}
