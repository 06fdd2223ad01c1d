/*
 * Receives the WeChat SDK's callback intent and hands it to IWXAPI.handleIntent with this activity
 * as the handler. It then finishes without showing any UI. A payment response becomes one of two
 * broadcasts, chosen by whether the error code is ERR_OK. Every other response type is ignored.
 */
package com.alratra.mc.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.alratra.mc.android.page.pay.BasePayActivity;

/**
 * 微信支付结果：转为广播 event_weixin_pay_succeed / event_weixin_pay_failed，由 BasePayActivity 接收。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with the app id that BasePayActivity holds.
        IWXAPI api = WXAPIFactory.createWXAPI(this, BasePayActivity.appId);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code other than ERR_OK, including a user cancel, is sent as
            // event_weixin_pay_failed.
            sendBroadcast(new Intent(resp.errCode == BaseResp.ErrCode.ERR_OK
                    ? "event_weixin_pay_succeed" : "event_weixin_pay_failed"));
        }
    }
}
