/*
 * Quantity confirmation screen for a single Goods passed as the "param_data" extra. It fills the
 * product card in setupToolbar and caps the quantity by the stock left. Once an order is created
 * it opens PayGoodsActivity with the order number, the goods and the quantity.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;

/**
 * 购买商品
 */
public class BuyGoodsActivity extends BuyActivity {

    @BindView(viewId = R.id.buy_number_textview)
    private TextView numberView;
    @BindView(viewId = R.id.buy_amount_textview)
    private TextView amountView;

    public static Intent createIntent(Context context, Goods goods) {
        Intent intent = new Intent(context, BuyGoodsActivity.class);
        intent.putExtra("param_data", goods);
        return intent;
    }

    @Override
    protected void refreshViews() {
        // For 2 items at 35 each the amount shows 70. totalPrice is only displayed on this screen;
        // the payment screen receives the quantity instead.
        totalPrice = quantity * goods.getPrice();
        numberView.setText(String.valueOf(quantity));
        amountView.setText(String.valueOf(totalPrice));
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText("确认数量");
        loadImage(R.id.goods_mainpic_imageview, goods.getPic());
        setTextById(R.id.goods_name_textview, goods.getSubName());
        setTextById(R.id.goods_quantity_textview,
                TextUtil.fromHtmlWithColorResources(String.format("库存: [%1$d] 件", goods.getQuantityLeft()),
                        this, new int[]{R.color.textColor_3}));
        setTextById(R.id.goods_price_textview, String.valueOf(goods.getPrice()));
        setTextById(R.id.goods_increment_textview, goods.getIncrement());
    }

    @Override
    protected void onOrderCreated(Order order) {
        startActivityForResult(
                PayGoodsActivity.createIntent(this, order.getOrderNo(), goods, quantity), 1);
    }

    @Override
    protected void clickAdd() {
        // With 3 left in stock, quantity can rise to 3 and no further; a stock of 1 or less leaves
        // it at 1.
        if (quantity < goods.getQuantityLeft()) {
            super.clickAdd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goods = (Goods) getIntent().getSerializableExtra("param_data");
        setContentView(R.layout.activity_buy_goods);
        // Draws the starting quantity of 1 and its amount as soon as the layout is set.
        refreshViews();
    }

}
