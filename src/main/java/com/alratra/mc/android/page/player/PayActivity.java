/*
 * Base payment screen with two methods, chosen by which of two layouts is selected. Confirming
 * calls OrderApi.payOrder with the channel code for the current selection, then passes the
 * returned data to startWeixinPay or startAlipay. On success it reports the order, opens the
 * result page and finishes with RESULT_OK. Subclasses supply the layout, extraData and payAmount.
 */
package com.alratra.mc.android.page.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.common.lib.bind.BindView;
import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.google.gson.JsonElement;
import com.alratra.mc.android.R;
import com.alratra.mc.android.net.OrderApi;
import com.alratra.mc.android.page.pay.BasePayActivity;
import com.alratra.mc.android.widget.LoadingDialog;

/**
 * 订单支付页面
 */
public abstract class PayActivity extends BasePayActivity {

  @BindView(viewId = R.id.pay_alipay_layout)
  protected View alipayLayout;
  protected OrderApi payApi;
  protected LoadingDialog loadingDialog;
  /**
   * Set by each subclass in onCreate and shown on its screen.
   */
  protected int payAmount;

  @BindView(viewId = R.id.pay_weixin_layout)
  protected View weixinLayout;

  @Override
  protected void onPaySucceed() {
    loadingDialog.show();
    payApi.reportOrderSuccess(extraData, orderSn, new SimpleCallback<Void>() {
      @Override
      public void onResult(NetResponse<Void> response) {
        // The dialog is dismissed and the result page opened once the report call returns, with or
        // without an error.
        loadingDialog.dismiss();
        startActivity(PayResultActivity.newIntent(PayActivity.this, extraData));
        setResult(RESULT_OK);
        finish();
      }
    });
  }

  @Override
  protected void setupToolbar(@NonNull Toolbar toolbar) {
    super.setupToolbar(toolbar);
    // WeChat starts selected. The selected state of the two layouts is the only record of which
    // method the user chose.
    weixinLayout.setSelected(true);
  }

  /**
   * 根据支付方式获取相应支付订单，启动支付
   */
  protected void requestPayment() {
    loadingDialog.show();
    // 支付方式，2：支付宝；3：微信支付
    payApi.payOrder(weixinLayout.isSelected() ? 3 : 2, extraData, new SimpleCallback<JsonElement>() {
      @Override
      public void onResult(NetResponse<JsonElement> response) {
        loadingDialog.dismiss();
        if (response.hasError())
          return;

        final JsonElement data = response.getData();
        // Selection state is read again here to choose the launcher for the returned data.
        if (weixinLayout.isSelected()) {
          startWeixinPay(data);
        } else {
          startAlipay(data);
        }
      }
    });
  }

  @OnClick(viewIds = R.id.confirm_button)
  protected void clickAction() {
    requestPayment();
  }

  @OnClick(viewIds = R.id.pay_alipay_layout)
  protected void clickAlipay() {
    // The two click handlers keep exactly one layout selected.
    weixinLayout.setSelected(false);
    alipayLayout.setSelected(true);
  }

  @OnClick(viewIds = R.id.pay_weixin_layout)
  protected void clickWeixin() {
    weixinLayout.setSelected(true);
    alipayLayout.setSelected(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both objects are created in onCreate, so subclasses must call super.onCreate before anything
    // that shows the dialog or calls the API.
    payApi = new OrderApi(this);
    loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
  }
}
