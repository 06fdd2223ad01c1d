/*
 * Course enrolment screen built on BuyActivity. It receives a PlayerDetail and a Goods through the
 * intent, shows the course header, and lets the user pick a quantity capped by a limit fetched
 * from the server. Each quantity change recomputes the total and the derived cashback and credit
 * lines. A created order opens PayCourseActivity with the order number, the player detail and the
 * total.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;
import com.alratra.mc.android.bean.player.PlayerDetail;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;

/**
 * 课程报名
 */
public class BuyCourseActivity extends BuyActivity {

    @BindView(viewId = R.id.buy_number_textview)
    private TextView numberView;
    @BindView(viewId = R.id.buy_amount_textview)
    private TextView amountView;
    @BindView(viewId = R.id.buy_cashback_textview)
    private TextView cashbackView;
    @BindView(viewId = R.id.buy_score_textview)
    private TextView scoreView;
    @BindView(viewId = R.id.buy_score2_textview)
    private TextView score2View;

    private PlayerDetail playerDetail;
    /**
     * Upper bound used by clickAdd; it stays 10 until loadGoodsLimit gets the available quantity
     * from the server.
     */
    private int maxQuantity = 10;

    public static Intent createIntent(Context context, PlayerDetail playerDetail, Goods goods) {
        Intent intent = new Intent(context, BuyCourseActivity.class);
        // The PlayerDetail goes under "param_id" and the Goods under "param_data"; onCreate reads
        // both back by these keys.
        intent.putExtra("param_id", playerDetail);
        intent.putExtra("param_data", goods);
        return intent;
    }

    @OnClick(viewIds = R.id.buy_agreement_textview)
    private void clickAgreement() {
        startActivity(GeneralWebViewActivity.createIntent(this, "示例会学分协议", "/example_home/about_rule"));
    }

    private void loadGoodsLimit() {
        loadingDialog.show();
        orderApi.getGoodsInfo(goods.getId(), new SimpleCallback<Goods>() {
            @Override
            public void onResult(NetResponse<Goods> response) {
                loadingDialog.dismiss();
                if (!response.hasError()) {
                    Goods info = response.getData();
                    if (info != null) {
                        // On an error or a null body the cap keeps its previous value and the
                        // limit text is not set.
                        maxQuantity = info.getAvailableQuantity();
                        setTextById(R.id.buy_limit_textview, String.format("当前你最多可充值%1$d份", maxQuantity));
                    }
                }
            }
        });
    }

    @Override
    protected void refreshViews() {
        // With quantity 3 and price 200, totalPrice is 600, shown both as the score and as the
        // amount. The cashback line is quantity times the cashback rate with two decimals, so 3 ×
        // 1.5 gives "4.50".
        totalPrice = quantity * goods.getPrice();
        numberView.setText(String.valueOf(quantity));
        scoreView.setText(String.valueOf(totalPrice));
        amountView.setText(String.valueOf(totalPrice));
        cashbackView.setText(
                TextUtil.fromHtmlWithColors(String.format("报名即得: [%1$.2f元新生奖金]", quantity * goods.getCashbackRate()),
                        new int[]{ThemeColors.mainColor}));
        score2View.setText(
                TextUtil.fromHtmlWithColors(String.format("学时结束: [%1$d学分]", totalPrice),
                        new int[]{ThemeColors.mainColor}));
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText("课程报名");
        // Reads playerDetail and goods, so it depends on onCreate having read them from the intent
        // before setContentView.
        PlayerDetailActivity.bindHeader(playerDetail, findViewById(R.id.player_header_layout));
        setTextById(R.id.player_quantity_textview, String.valueOf(goods.getQuantityLeft()));
        setTextById(R.id.player_price_textview, TradePlayerAdapter.formatInteger(goods.getPrice()));
        setTextById(R.id.player_term_textview, goods.getTerm());
    }

    @Override
    protected void onOrderCreated(Order order) {
        // Passes totalPrice as last computed by refreshViews. Request code 1 lets the base class
        // close this screen after a successful payment.
        startActivityForResult(
                PayCourseActivity.createIntent(this, order.getOrderNo(), playerDetail, totalPrice), 1);
    }

    @Override
    protected void clickAdd() {
        if (quantity < maxQuantity) {
            super.clickAdd();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerDetail = (PlayerDetail) getIntent().getSerializableExtra("param_id");
        goods = (Goods) getIntent().getSerializableExtra("param_data");
        setContentView(R.layout.activity_buy_course);
        // The first refresh fills the views for the starting quantity of 1 before the server limit
        // arrives.
        refreshViews();
        loadGoodsLimit();
    }

}
