/*
 * Abstract base for the login, register and password screens. It sets a shared layout, finds the
 * optional input rows as ViewStubs, and lets each subclass pick which rows to inflate by
 * overriding inflateStubs. It also sets up the API client, a loading dialog and an input validator
 * whose error messages are shown as toasts.
 */
package com.alratra.mc.android.page.mine.account;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.InputValidator;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;

/**
 * 账户相关的Activity的抽象基类
 */
public abstract class BaseAccountActivity extends BaseAppBarActivity implements View.OnClickListener,
        InputValidator.ErrorListener {
    @BindView(viewId = R.id.common_confirm_tv, clickListener = true)
    protected TextView mConfirmTv;
    protected ViewStub headerStub, usernameStub, phoneStub, captchaStub;
    protected ViewStub passwordStub, password2Stub,forgetPasswordStub;
    protected MendezApi userApi;
    protected LoadingDialog loadingDialog;
    protected InputValidator formValidator;


    /**
     * Hook for subclasses. The base inflates only the header, and overrides call super first and
     * then inflate their own stubs. A ViewStub can be inflated only once.
     */
    protected void inflateStubs(){
        headerStub.inflate();
    }

    @Override
    public void onError(String errorInfo) {
        showToast(errorInfo);
    }

    @Override
    protected void bindViews() {
        headerStub = (ViewStub) findViewById(R.id.item_account_input_header_vs);
        usernameStub = (ViewStub) findViewById(R.id.item_account_input_username_vs);
        phoneStub = (ViewStub) findViewById(R.id.item_account_input_phone_vs);
        captchaStub = (ViewStub) findViewById(R.id.item_account_input_captcha_vs);
        passwordStub = (ViewStub) findViewById(R.id.item_account_input_password_vs);
        password2Stub = (ViewStub) findViewById(R.id.item_account_input_password2_vs);
        forgetPasswordStub = (ViewStub) findViewById(R.id.item_account_forget_password_vs);

        //扩充头部
        inflateStubs();
        // Stubs are inflated before super.bindViews, so the rows they add are already in the view
        // hierarchy when binding runs.
        super.bindViews();

        formValidator = new InputValidator();
        // Registers this activity as the validator's error listener, so its messages reach onError
        // and are shown as toasts.
        formValidator.setErrorCallback(this);
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout resizes when the soft keyboard opens, so the keyboard does not cover it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        userApi = new MendezApi(this);
        setContentView(R.layout.activity_base_account);
    }
}
