/*
 * Registration screen with username, phone, captcha and two password rows. It validates them and
 * calls register with the sign of the password. On success the returned LoginUser is passed to the
 * application's login. The captcha button sends an SMS, starts a countdown and fills in the
 * extracted code. The toolbar item switches back to login, carrying the same reduced flag.
 */
package com.alratra.mc.android.page.mine.account;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.CaptchaCountdown;
import com.alratra.mc.android.helpers.PageName;

/**
 * 注册
 *
 */
@PageName
public class RegisterActivity extends BaseAccountActivity
        implements Toolbar.OnMenuItemClickListener {
    @BindView(viewId = R.id.account_username_et)
    private EditText mUsernameEt;
    @BindView(viewId = R.id.account_phone_et)
    private EditText mPhoneEt;
    @BindView(viewId = R.id.account_captcha_et)
    private EditText mCaptchaEt;
    @BindView(viewId = R.id.account_password_et)
    private EditText mPasswordEt;
    @BindView(viewId = R.id.account_password2_et)
    private EditText mPasswordEt2;
    @BindView(viewId = R.id.account_captcha_tv, clickListener = true)
    private TextView mCaptchaTv;
    //倒计时
    private CaptchaCountdown captchaCountdown;

    private MenuItem loginMenuItem;

    public static Intent newIntent(Context context,int id){
        Intent intent=new Intent(context,RegisterActivity.class);
        // Reduced like LoginActivity: FLAG_NONE is kept and any other id becomes FLAG_DEFAULT. For
        // example, 7 gives 1.
        intent.putExtra("param_id",id==LoginActivity.FLAG_NONE?id:LoginActivity.FLAG_DEFAULT);
        return intent;
    }

    private void requestCaptcha(){
        String phone=mPhoneEt.getText().toString().trim();
        // Nothing is sent unless the phone passes validation.
        if(formValidator.isValidPhone(phone)) {
            userApi.sendSms(phone, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    if(!response.hasError()){
                        if(captchaCountdown==null){
                            // Created once and reused for later requests. It is bound to the
                            // captcha button with a count of 60.
                            captchaCountdown=new CaptchaCountdown(mCaptchaTv,60);
                        }
                        captchaCountdown.start();
                        mCaptchaEt.setText(userApi.extractVerifyCode(
                                getApplicationContext(),response.getBody()));
                    }
                }
            });
        }
    }

    private void submitRegister(){
        //校验
        String username = mUsernameEt.getText().toString().trim();
        String phone = mPhoneEt.getText().toString().trim();
        String captcha = mCaptchaEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        String confirmpwd = mPasswordEt2.getText().toString().trim();
        // The checks stop at the first failure, in the order username, phone, code, password,
        // match.
        if(formValidator.isValidUsername(username)
                && formValidator.isValidPhone(phone)
                && formValidator.isValidCode(captcha)
                && formValidator.isValidPassword(password)
                && formValidator.isPasswordMatch(password,confirmpwd)){

            // Only the sign of the password is sent, not its raw text.
            String sign = MCApplication.getInstance().buildSign(password);
            loadingDialog.show();
            userApi.register(username, phone, captcha, sign, new SimpleCallback<LoginUser>() {
                @Override
                public void onResult(NetResponse<LoginUser> response) {
                    loadingDialog.dismiss();
                    // On error only the dialog is dismissed. On success the returned user goes to
                    // login, and this screen does not finish itself here.
                    if(!response.hasError()){
                        LoginUser user = response.getData();
                        //登录并保存信息
                        MCApplication.getInstance().login(RegisterActivity.this,user);
                    }
                }
            });
        }
    }


    @Override
    protected void inflateStubs() {
        // Registration needs every input row. The forget-password row stays uninflated.
        super.inflateStubs();
        usernameStub.inflate();
        phoneStub.inflate();
        captchaStub.inflate();
        passwordStub.inflate();
        password2Stub.inflate();
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.register);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        mConfirmTv.setText(R.string.register);
    }

    @Override
    public void onClick(View v) {
        if(v==mConfirmTv){
            DensityUtil.hideKeyboard(v);
            submitRegister();
        }else if(v==mCaptchaTv){
            requestCaptcha();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        loginMenuItem=menu.add(R.string.login);
        loginMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    protected void onDestroy() {
        //倒计时
        if (captchaCountdown != null){
            captchaCountdown.reset();
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        if(item == loginMenuItem){
            // Passes this screen's flag back to login and then finishes, so the two screens swap
            // rather than stack.
            startActivity(LoginActivity.newIntentWithId(this,LoginActivity.getIdFromIntent(getIntent())));
            finish();
        }else{
            result = false;
        }
        return result;
    }
}
