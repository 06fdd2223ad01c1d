package com.alratra.mc.android.page.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.common.lib.bind.OnClick;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;
import com.alratra.mc.android.page.base.BaseFragment;

/**
 * 支付结果: the order's state from pay_result ("order_info") and, for a goods order, the goods
 * bought ("goods_info"). Right after paying it offers 完成 to leave the page; opened from my
 * shirts ("param_uid" true) the button is hidden and back leaves.
 */
public class PayResultFragment extends BaseFragment {

    /**
     * args: "param_data" the pay_result JSON object as a string, "param_uid" whether it was opened
     * from my shirts.
     */
    public static PayResultFragment newInstance(Bundle args) {
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(viewIds = R.id.payresult_done_button)
    private void clickDone() {
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payresult, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PayResult result = new Gson().fromJson(getArguments().getString("param_data"), PayResult.class);
        if (result.order != null) {
            setTextById(R.id.payresult_status_textview, result.order.getStatusName());
            setTextById(R.id.payresult_orderno_textview, "订单编号: " + result.order.getOrderNo());
            setTextById(R.id.payresult_paytype_textview, "支付方式: " + result.order.getPayTypeName());
        }
        Goods goods = result.goods;
        getView().findViewById(R.id.payresult_goods_layout).setVisibility(goods == null ? View.GONE : View.VISIBLE);
        if (goods != null) {
            loadImage(R.id.goods_mainpic_imageview, goods.getPic());
            setTextById(R.id.goods_name_textview, goods.getSubName());
            setTextById(R.id.goods_price_textview, String.valueOf(goods.getPrice()));
        }
        getView().findViewById(R.id.payresult_done_button)
                .setVisibility(getArguments().getBoolean("param_uid") ? View.GONE : View.VISIBLE);
    }

    private static class PayResult {
        @SerializedName("order_info")
        Order order;
        @SerializedName("goods_info")
        Goods goods;
    }
}
