/*
 * Password screen with two modes taken from the param_type extra. Reset mode shows phone, captcha
 * and two password rows and sends everything in a single findPassword call. Modify mode has two
 * steps tracked by passwordStepDone. First the old password is checked with changePassword type 1.
 * Then the confirmation row is added, and the new password is sent with type 2, after which the
 * user logs in again. Passwords go through buildSign and only the sign is sent. The captcha button
 * requests an SMS code and starts a countdown.
 */
package com.alratra.mc.android.page.mine.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.CaptchaCountdown;
import com.alratra.mc.android.helpers.PageName;

/**
 * 找回/修改密码
 *
 */
@PageName
public class PasswordActivity extends BaseAccountActivity implements View.OnClickListener {
    /**
     * Read from the intent before super.onCreate. inflateStubs, setupToolbar, bindViews and
     * onClick all branch on it.
     */
    private PasswordMode mode;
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

    /**
     * False until the old password is accepted. After that the confirm button submits the new
     * password.
     */
    private boolean passwordStepDone;

    public enum PasswordMode{
        TYPE_MODIFY,//修改密码
        TYPE_RESET,//重置（找回）
    }


    /**
     * Enums are Serializable, which lets the mode travel as an extra and be read back with
     * getSerializableExtra.
     */
    public static Intent newIntent(Context context,PasswordMode type){
        Intent intent=new Intent(context, PasswordActivity.class);
        intent.putExtra("param_type",type);
        return intent;
    }

    private void verifyOldPassword(){
        //校验
        String oldPassword = mPasswordEt.getText().toString().trim();
        if(formValidator.isValidPassword(oldPassword)){
            // Step 1 sends only the sign of the old password, never its raw text.
            String sign = MCApplication.getInstance().buildSign(oldPassword);
            loadingDialog.show();
            userApi.changePassword(1, sign, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    loadingDialog.dismiss();
                    if(!response.hasError()){
                        //进入第2步
                        passwordStepDone = true;
                        mConfirmTv.setText(R.string.general_submit);
                        // In modify mode inflateStubs() never inflates password2Stub, so this
                        // is its only inflate. The second field is looked up here because it did
                        // not exist when the views were bound.
                        password2Stub.inflate();
                        mPasswordEt2 = (EditText) findViewById(R.id.account_password2_et);
                        // The first field is cleared and given a new hint so it can be reused for
                        // the new password.
                        mPasswordEt.setText("");
                        mPasswordEt.setHint(R.string.password_setting);
                        mPasswordEt2.setHint(R.string.password_confirm);
                    }
                }
            });
        }
    }

    /**
     * This is step 2. Going by the hints set in step 1, the first field now holds the new password
     * and the second its confirmation. Type 2 sends the sign of the
     * first field.
     */
    private void submitModifiedPassword(){
        //校验
        String password = mPasswordEt.getText().toString().trim();
        String confirmpwd = mPasswordEt2.getText().toString().trim();
        // The new password must be valid and equal to the confirmation. Only the first failing
        // check runs.
        if(formValidator.isValidPassword(password) && formValidator.isPasswordMatch(password,confirmpwd)){
            String sign = MCApplication.getInstance().buildSign(password);
            loadingDialog.show();
            userApi.changePassword(2, sign, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    loadingDialog.dismiss();
                    if(!response.hasError()){
                        showToast("密码修改成功，请重新登录!");
                        //结束并重新登录
                        finish();
                        // After finishing, the login flow is started with no user, so the user
                        // signs in again with the new password.
                        MCApplication.getInstance().login(PasswordActivity.this,null);
                    }
                }
            });
        }
    }

    private void submitReset(){
        //校验
        String phone = mPhoneEt.getText().toString().trim();
        String captcha = mCaptchaEt.getText().toString().trim();
        String password = mPasswordEt.getText().toString().trim();
        String confirmpwd = mPasswordEt2.getText().toString().trim();
        // The checks run in the order phone, code, password, match, and stop at the first failure.
        if(formValidator.isValidPhone(phone)
                && formValidator.isValidCode(captcha)
                && formValidator.isValidPassword(password)
                && formValidator.isPasswordMatch(password,confirmpwd)){
            String sign = MCApplication.getInstance().buildSign(password);
            loadingDialog.show();
            userApi.findPassword(phone, captcha, sign, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    loadingDialog.dismiss();
                    if(!response.hasError()){
                        // The response data is shown as the success message.
                        showToast(response.getData());
                        //结束
                        finish();
                    }
                }
            });
        }
    }

    private void requestCaptcha(){
        String phone=mPhoneEt.getText().toString().trim();
        if(formValidator.isValidPhone(phone)) {
            userApi.sendSms(phone, new SimpleCallback<String>() {
                @Override
                public void onResult(NetResponse<String> response) {
                    if(!response.hasError()){
                        if(captchaCountdown==null){
                            // Created on the first successful SMS request and reused for later
                            // ones. It is bound to the captcha button with a count of 60.
                            captchaCountdown=new CaptchaCountdown(mCaptchaTv,60);
                        }
                        captchaCountdown.start();
                        // The code extracted from the response body is filled into the captcha
                        // field for the user.
                        mCaptchaEt.setText(userApi.extractVerifyCode(getApplicationContext(),response.getBody()));
                    }
                }
            });
        }
    }


    @Override
    protected void inflateStubs() {
        super.inflateStubs();
        // Reset needs every input row. Modify starts with only the password row, and the
        // confirmation row is added in step 1. A null mode inflates only the header.
        if(mode== PasswordMode.TYPE_RESET){
            phoneStub.inflate();
            captchaStub.inflate();
            passwordStub.inflate();
            password2Stub.inflate();
        }else if(mode== PasswordMode.TYPE_MODIFY){
            passwordStub.inflate();
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        TextView titleTv = appBarHelper.getTitleView();
        if (mode== PasswordMode.TYPE_RESET) {
            titleTv.setText(R.string.password_find);
        } else if (mode== PasswordMode.TYPE_MODIFY) {
            titleTv.setText(R.string.password_modify);
        }
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        if (mode== PasswordMode.TYPE_RESET) {
            mConfirmTv.setText(R.string.password_reset);
            mPasswordEt.setHint(R.string.password_setting);
        } else if (mode== PasswordMode.TYPE_MODIFY) {
            // In modify mode the first field holds the old password until step 1 succeeds.
            mConfirmTv.setText(R.string.password_verify);
            mPasswordEt.setHint(R.string.password_old);
        }
    }

    @Override
    public void onClick(View v) {
        if(v==mConfirmTv){
            if(mode== PasswordMode.TYPE_RESET){
                submitReset();
            }else if(mode== PasswordMode.TYPE_MODIFY){
                // Step 2 runs once the old password has been verified; otherwise step 1 runs.
                if(passwordStepDone){//第2步
                    submitModifiedPassword();
                }else{
                    verifyOldPassword();
                }

            }
        }else if(v==mCaptchaTv){
            requestCaptcha();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mode= (PasswordMode) getIntent().getSerializableExtra("param_type");
        // A missing mode requests finish, but super.onCreate still runs. With mode null no branch
        // in this class matches, so only the header is inflated and no title or labels are set.
        if(mode==null) {
            finish();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        //倒计时
        if (captchaCountdown != null){
            // The countdown exists only after a successful SMS request, hence the null check.
            captchaCountdown.reset();
        }
        super.onDestroy();
    }
}
