/*
 * Lists the login and payment password settings. The payment row's label switches between set and
 * reset depending on whether a payment password exists. That flag arrives in the caller's intent,
 * is passed on to PayPwdActivity, and is refreshed from its result.
 */
package com.alratra.mc.android.page.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.mine.account.PasswordActivity;

/** 密码设置管理 */
@PageName
public class PwdManagerActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.pwd_mg_login_layout, clickListener = true)
    private View mLoginPwdLayout;
    @BindView(viewId = R.id.pwd_mg_pay_layout, clickListener = true)
    private View mPayPwdLayout;
    @BindView(viewId = R.id.pwd_mg_pay_tv)
    private TextView mPayPwdTv;

    private boolean mHasPayPwd;

    public static Intent createIntent(Context context, boolean hasPayPwd) {
        Intent intent = new Intent(context, PwdManagerActivity.class);
        intent.putExtra("param_data", hasPayPwd);
        return intent;
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.pwd_manage);
        // The flag is read here, just before the label that depends on it is set.
        mHasPayPwd = getIntent().getBooleanExtra("param_data", false);
        mPayPwdTv.setText(mHasPayPwd ? R.string.pay_pwd_reset: R.string.pay_pwd_set);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PayPwdActivity returns RESULT_OK only after a successful save, with the extra set to
        // true, so the label flips to reset. Cancelled returns leave it unchanged, and the request
        // code is not checked.
        if (resultCode == RESULT_OK) {
            mHasPayPwd = data.getBooleanExtra("param_data", false);
            mPayPwdTv.setText(mHasPayPwd ? R.string.pay_pwd_reset: R.string.pay_pwd_set);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mLoginPwdLayout) {
            startActivity(PasswordActivity.newIntent(this, PasswordActivity.PasswordMode.TYPE_MODIFY));
        } else if (view == mPayPwdLayout) {
            // Opened for a result with request code 0. The current flag tells PayPwdActivity
            // whether to use reset or set wording.
            startActivityForResult(PayPwdActivity.createIntent(this, mHasPayPwd), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pwd_manager);
    }
}
