/*
 * Sends order and payment calls to the server. Each method builds a GET request through
 * createRequest from an endpoint path and the caller's callback, adds query parameters, then
 * executes it with a JsonResponse whose type argument names the result handed to the callback.
 * Most results are read from the "data" key as they are. The goods and order detail calls first
 * reach into a nested "body" object. No state is kept between calls, so the methods can be called
 * in any order.
 */
package com.alratra.mc.android.net;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.common.lib.callback.Callback;
import com.common.lib.callback.NetRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.alratra.mc.android.bean.player.Goods;
import com.alratra.mc.android.bean.player.Order;

public class OrderApi extends ApiRequest {

    public OrderApi(Context context) {
        super(context);
    }

    public void createOrder(int goodsId, int quantity, Callback<Order> callback){
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/order_buy",
                callback);
        request.addParam("goods_id", goodsId);
        request.addParam("quantity", quantity);
        // The empty braces make an anonymous subclass, which keeps the Order type argument
        // readable at runtime through its generic superclass.
        request.execute(new JsonResponse<Order>("data"){});
    }

    public void getGoodsInfo(int goodsId, Callback<Goods> callback) {
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/order_page1",
                callback);
        request.addParam("goods_id", goodsId);
        request.execute(new JsonResponse<Goods>("data"){
            @Override
            public Goods parseElement(JsonElement element) {
                return parseGoods(element);
            }

            public Goods parseGoods(JsonElement element){
                JsonObject obj = element.getAsJsonObject();
                // The element must hold a "body" object whose "goods_info" field is the part
                // parsed as Goods; a reply without "body" throws here rather than yielding null.
                obj = obj.get("body").getAsJsonObject();
                JsonElement goodsInfo = obj.get("goods_info");
                return super.parseElement(goodsInfo);
            }
        });
    }

    public void getOrderDetail(String no, Callback<Order> callback) {
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/order_page2",
                callback);
        request.addParam("order_no", no);
        request.execute(new JsonResponse<Order>("data"){
            @Override
            public Order parseElement(JsonElement element) {
                return parseOrder(element);
            }

            public Order parseOrder(JsonElement element){
                JsonObject obj = element.getAsJsonObject();
                obj = obj.get("body").getAsJsonObject();
                JsonElement orderInfo = obj.get("order_info");
                JsonElement addressInfo = obj.get("address_info");

                JsonObject objOrder = orderInfo.getAsJsonObject();
                // The order and the address are sibling fields under "body". Copying address_info
                // into the order object lets a single Order parse see both. This changes the
                // received JSON object in place.
                objOrder.add("address_info", addressInfo);
                return super.parseElement(objOrder);
            }
        });
    }

    public void reportOrderSuccess(String orderNo, String payNo, Callback<Void> callback) {
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/order_success",
                callback);
        request.addParam("order_no", orderNo);
        // pay_no is sent only when it is non-null and non-empty, so a success report without a
        // payment number carries order_no alone.
        if(!TextUtils.isEmpty(payNo)){
            request.addParam("pay_no", payNo);
        }
        request.execute(new JsonResponse<Void>(){});
    }

    public void payOrder(int payType, String orderNo, Callback<JsonElement> callback) {
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/order_pay", callback);
        request.addParam("pay_type", payType);
        request.addParam("order_no", orderNo);
        request.execute(new JsonResponse<JsonElement>("data"){});
    }

    public void getPayResult(String orderNo, Callback<JsonObject> callback) {
        NetRequest request = createRequest(Request.Method.GET, "mendez_player/pay_result", callback);
        request.addParam("order_no", orderNo);
        request.execute(new JsonResponse<JsonObject>("data"){});
    }

}
