/*
 * Checkout for goods: onCreate works out the total from the price and quantity, then loadOrder
 * fetches the order by its id and showOrderInfo fills the goods and address views. If the order
 * has no address, the address web page opens once by itself, and returning from either address
 * page (request code 1) reloads the order. Confirming goes on to payment only once an address
 * exists.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;

import com.common.lib.bind.OnClick;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;

/**
 * 商品缴费
 */
public class PayGoodsActivity extends PayActivity {
  private Goods goods;
  /**
   * Defaults to 1 when the extra is missing.
   */
  private int quantity;
  private Order order;
  /**
   * Lets showOrderInfo open the address page on its own only once, so coming back without adding
   * an address does not reopen it.
   */
  private boolean addressRequested = false;

  public static Intent createIntent(Context context, String orderId, Goods goods, int quantity) {
    Intent intent = new Intent(context, PayGoodsActivity.class);
    intent.putExtra("param_id", orderId);
    intent.putExtra("param_data", goods);
    intent.putExtra("param_uid", quantity);
    return intent;
  }

  /**
   * 通过接口异步获取订单详细信息
   */
  private void loadOrder() {
    loadingDialog.show();
    payApi.getOrderDetail(extraData, new
            SimpleCallback<Order>() {
              @Override
              public void onResult(NetResponse<Order> response) {
                loadingDialog.dismiss();
                // The page cannot show anything without an order, so it closes on an error or on
                // empty data.
                if (response.hasError())
                  finish();
                else {
                  order = response.getData();
                  if (order == null)
                    finish();
                  else
                    showOrderInfo();
                }
              }
            });
  }

  @OnClick(viewIds = R.id.pay_consume_layout)
  private void clickAddress() {
    // Existing addresses open the list page, and otherwise the add page. Both use request code 1,
    // which triggers a reload on return.
    if (order.hasAddress())
      startActivityForResult(GeneralWebViewActivity.createIntent(this,
              "我的地址列表", "/mendez_home/address"), 1);
    else
      startActivityForResult(GeneralWebViewActivity.createIntent(this,
              "新增地址", "/mendez_home/add_address"), 1);
  }

  private void showOrderInfo() {
    loadImage(R.id.goods_mainpic_imageview, goods.getPic());
    setTextById(R.id.goods_name_textview, goods.getSubName());
    setTextById(R.id.goods_price_textview, String.valueOf(goods.getPrice()));
    setTextById(R.id.goods_number_textview, String.format("Ⅹ %1$d", quantity));
    setTextById(R.id.goods_number2_textview, String.format("共%1$d件商品　　总金额: ", quantity));
    // Worked out in onCreate, for example quantity 3 × price 25 = 75.
    setTextById(R.id.goods_amount_textview, String.valueOf(payAmount));
    if (order.hasAddress()) {
      Order.Address address = order.getAddressInfo();
      final int labelColor = getResources().getColor(R.color.textColor_1);
      setTextById(R.id.pay_consignee_textview, TextUtil.fromHtmlWithColors(String.format("收货人: " +
              "[%1$s]", address.getName()), new int[]{labelColor}));
      setTextById(R.id.pay_phone_textview, address.getMobile());
      setTextById(R.id.pay_address_textview, TextUtil.fromHtmlWithColors(String.format("收货地址: [%1$s]", address
              .getAddress()), new int[]{labelColor}));
    } else if (!addressRequested) {
      addressRequested = true;
      clickAddress();
    }
  }

  @Override
  protected void setupToolbar(@NonNull Toolbar toolbar) {
    super.setupToolbar(toolbar);
    appBarHelper.getTitleView().setText("确认信息");
  }

  @Override
  protected void clickAction() {
    // Without an address on the order, payment is not requested.
    if (order.hasAddress())
      super.clickAction();
    else
      showToast("请填写收货地址");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The order is reloaded whatever resultCode comes back, so an address added or changed on the
    // web page shows up.
    if (requestCode == 1)
      loadOrder();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    extraData = getIntent().getStringExtra("param_id");
    goods = (Goods) getIntent().getSerializableExtra("param_data");
    quantity = getIntent().getIntExtra("param_uid", 1);
    // Integer product of quantity and unit price, computed once before the order loads.
    payAmount = quantity * goods.getPrice();
    setContentView(R.layout.activity_pay_goods);
    // Called after setContentView, because the callback's showOrderInfo writes into this layout's
    // views.
    loadOrder();
  }
}
