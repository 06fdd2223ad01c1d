/*
 * Activity base that starts WeChat or Alipay payments from server-provided JSON and calls
 * onPaySucceed when one completes. WeChat outcomes arrive as broadcasts: the receiver is
 * registered in onCreate, unregistered in onDestroy, and turns each broadcast into onPaySucceed or
 * a failure toast. Alipay runs its blocking pay call on a worker thread and posts the result to
 * payHandler, which handles it on the main thread. orderSn holds the WeChat prepay id, or the
 * result text after an Alipay success.
 */
package com.alratra.mc.android.page.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.pay.result.PayResult;

import java.util.Map;

public abstract class BasePayActivity extends BaseAppBarActivity {

    public static String appId = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;
    /**
     * Set when a WeChat request is sent, and replaced by the result text after an Alipay success.
     */
    protected String orderSn;
    /**
     * Passed to WeChat unchanged as the request's extra data; subclasses set it before starting a
     * payment.
     */
    protected String extraData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("event_weixin_pay_succeed");
        filter.addAction("event_weixin_pay_failed");
        registerReceiver(payResultReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(payResultReceiver);
        super.onDestroy();
    }

    protected abstract void onPaySucceed();

    protected void startWeixinPay(JsonElement payJsonElement) {
        if (payJsonElement == null) {
            showToast("支付参数错误");
            return;
        }
        JsonObject jo = payJsonElement.getAsJsonObject();
        // The API object is created and registered once, then reused for later payments.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(BasePayActivity.this, appId);
            wxApi.registerApp(appId);
        }
        // minimum WeChat API level that supports payment
        if (wxApi.getWXAppSupportAPI() >= 570425345) {
            PayReq payReq = new PayReq();
            payReq.appId = appId;
            // Each of these keys must be present as a string in the payment object; the values are
            // copied into the request unchanged.
            payReq.partnerId = jo.get("partnerid").getAsString();
            payReq.prepayId = jo.get("prepayid").getAsString();
            payReq.packageValue = jo.get("package").getAsString();
            payReq.nonceStr = jo.get("noncestr").getAsString();
            payReq.timeStamp = jo.get("timestamp").getAsString();
            payReq.sign = jo.get("sign").getAsString();
            payReq.extData = extraData;
            // Recorded before sending, so it holds the prepay id even if the user never completes
            // payment.
            orderSn = payReq.prepayId;
            wxApi.sendReq(payReq);
        } else {
            showToast("微信版本过低或未安装");
        }
    }

    protected void startAlipay(JsonElement JsonElement) {
        if (JsonElement == null || TextUtils.isEmpty(JsonElement.getAsString())) {
            showToast("支付参数错误");
            return;
        }
        final String orderInfo = JsonElement.getAsString();
        // PayTask.pay blocks until the user finishes, so it runs off the main thread and its
        // result returns through payHandler as message 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BasePayActivity.this);
                String result = alipay.pay(orderInfo, true);
                Message msg = Message.obtain(payHandler, 0, result);
                msg.sendToTarget();
            }
        }).start();
    }

    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("event_weixin_pay_succeed".equals(intent.getAction())) {
                onPaySucceed();
            } else {
                showToast("微信支付失败");
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity has started finishing are dropped.
            if (isFinishing()) {
                return;
            }
            PayResult payResult;
            // The message object may be a map or a string; either form is parsed into a PayResult.
            if (msg.obj instanceof Map) {
                payResult = new PayResult((Map<String, String>) msg.obj);
            } else {
                payResult = new PayResult((String) msg.obj);
            }
            if (payResult.isSuccess()) {
                orderSn = payResult.getResult();
                onPaySucceed();
            } else {
                // A pending result is not treated as success, but RESULT_OK is still set for the
                // activity that started this one.
                if (payResult.isProcessing()) {
                    showToast("支付结果确认中，请稍后刷新，以免重复支付！");
                    setResult(RESULT_OK);
                } else {
                    showToast(payResult.getResultMessage());
                }
            }
        }
    };
}
