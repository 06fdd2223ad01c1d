/*
 * Shared base for the purchase screens. It holds the goods, the chosen quantity and the total
 * price, and turns a click on the buy button into an order request. Subclasses call this onCreate
 * first, which creates orderApi and loadingDialog, and then set goods. They implement refreshViews
 * to recompute totalPrice and redraw, and onOrderCreated to start the payment screen with request
 * code 1; a RESULT_OK for that code closes this screen too.
 */
package com.alratra.mc.android.page.player;

import android.content.Intent;
import android.os.Bundle;

import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;
import com.alratra.mc.android.net.OrderApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;

/**
 * 购买课程/商品等
 */
public abstract class BuyActivity extends BaseAppBarActivity {

    protected OrderApi orderApi;

    protected LoadingDialog loadingDialog;

    protected int quantity = 1;
    protected int totalPrice;

    protected Goods goods;

    @OnClick(viewIds = R.id.buy_action_button)
    protected void clickAction() {
        loadingDialog.show();
        orderApi.createOrder(goods.getId(), quantity,
                new SimpleCallback<Order>() {
                    @Override
                    public void onResult(NetResponse<Order> response) {
                        loadingDialog.dismiss();
                        // An error or a null order only dismisses the dialog, and no payment
                        // screen opens.
                        if (!response.hasError()) {
                            Order order = response.getData();
                            if (order != null) {
                                onOrderCreated(order);
                            }
                        }
                    }
                });
    }

    @OnClick(viewIds = R.id.buy_minus_imagebutton)
    protected void clickMinus() {
        // Quantity never drops below 1. The increase below has no upper bound here, so subclasses
        // override clickAdd to cap it.
        if (quantity > 1) {
            --quantity;
            refreshViews();
        }
    }

    @OnClick(viewIds = R.id.buy_add_imagebutton)
    protected void clickAdd() {
        ++quantity;
        refreshViews();
    }

    protected abstract void onOrderCreated(Order order);

    protected abstract void refreshViews();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderApi = new OrderApi(this);
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
    }
}
