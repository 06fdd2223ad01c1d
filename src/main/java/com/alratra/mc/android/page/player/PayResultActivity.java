package com.alratra.mc.android.page.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.WindowManager;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.google.gson.JsonObject;
import com.alratra.mc.android.R;
import com.alratra.mc.android.net.OrderApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;

/**
 * 订单支付结果
 */
public class PayResultActivity extends BaseAppBarActivity {

    protected OrderApi api;
    protected LoadingDialog loadingDialog;

    private String orderId;
    private boolean fromMyShirts;

    /**
     * Delegates with fromMyShirts false, so both extras are always present.
     */
    public static Intent newIntent(Context context, String orderId) {
        return newIntent(context, orderId, false);
    }

    /**
     * "param_data" carries the order id and "param_uid" the flag; onCreate reads back exactly
     * these keys.
     */
    public static Intent newIntent(Context context, String orderId, boolean fromMyShirts) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("param_data", orderId);
        intent.putExtra("param_uid", fromMyShirts);
        return intent;
    }

    /**
     * Fetches the payment result. Any error closes the activity. On success the title depends on
     * whether "goods_info" is present, and the whole JSON goes to the fragment as a string
     * together with fromMyShirts.
     */
    private void loadPayResult() {
        api.getPayResult(orderId, new SimpleCallback<JsonObject>() {
            @Override
            public void onResult(NetResponse<JsonObject> response) {
                loadingDialog.dismiss();
                if (response.hasError()) {
                    PayResultActivity.this.finish();
                } else {
                    JsonObject object = response.getData();
                    appBarHelper.getTitleView().setText(object.has("goods_info") ? "购物成功" : "支付结果");

                    Bundle args = new Bundle();
                    args.putString("param_data", object.toString());
                    args.putBoolean("param_uid", fromMyShirts);
                    PayResultFragment fragment = PayResultFragment.newInstance(args);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.common_container, fragment, fragment.getClass().getSimpleName());
                    // The callback can arrive after state has been saved; commitAllowingStateLoss
                    // avoids the exception a plain commit would throw then.
                    transaction.commitAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        // Clears the toolbar's own title; the visible text is set later through appBarHelper's
        // title view.
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("param_data");
        fromMyShirts = getIntent().getBooleanExtra("param_uid", false);

        // A missing or empty order id finishes at once, before the content view or api exist, so
        // loadPayResult never runs on that path.
        if (TextUtils.isEmpty(orderId)) {
            finish();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
            loadingDialog.show();
            api = new OrderApi(this);

            setContentView(R.layout.common_container);
            loadPayResult();
        }
    }
}
