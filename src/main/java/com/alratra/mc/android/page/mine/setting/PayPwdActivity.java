/*
 * Sets or resets the payment password, depending on the boolean extra passed to createIntent. The
 * user enters the password twice in the grid view, and confirm is enabled only when both entries
 * match. An SMS code is sent to the logged-in user's mobile, and it must pass validation before
 * submitPayPassword sends a signed password to the server. On success the screen returns RESULT_OK
 * with a true extra and closes, and the caller uses that to update its label. The captcha
 * countdown is created on the first successful send and reset in onDestroy.
 */
package com.alratra.mc.android.page.mine.setting;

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
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.CaptchaCountdown;
import com.alratra.mc.android.helpers.InputValidator;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.widget.LoadingDialog;
import com.alratra.mc.android.widget.gridpasswordview.GridPasswordView;

/** 设置支付密码 */
@PageName
public class PayPwdActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.pay_pwd_mobile_captcha_et)
    private EditText mCaptchaEt;
    @BindView(viewId = R.id.pay_pwd_mobile_captcha_tv)
    private TextView mCaptchaTv;
    @BindView(viewId = R.id.pay_pwd_mobile_hint_tv)
    private TextView mMobileHintTv;
    @BindView(viewId = R.id.pay_pwd_input_hint_tv)
    private TextView mInputHintTv;
    @BindView(viewId = R.id.gridPasswordView)
    private GridPasswordView mGridPasswordView;
    @BindView(viewId = R.id.common_confirm_tv)
    private TextView mConfirmTv;

    /**
     * Checks the captcha and compares the two password entries; bindViews gives it a callback that
     * shows its errors as toasts.
     */
    private InputValidator mPwdChecker;
    private MendezApi mAccountApi;
    private LoadingDialog mLoadingDialog;
    private CaptchaCountdown mCountDownTimer;
    /**
     * Tracks the two-step entry: false while waiting for the first full password, true while
     * waiting for the confirmation. mFirstPwd holds the first entry between the steps.
     */
    private boolean mFirstInputDone;
    private String mFirstPwd;
    private String mConfirmPwd;
    private boolean mIsReset;

    public static Intent createIntent(Context context, boolean isReset) {
        Intent intent = new Intent(context, PayPwdActivity.class);
        // The same key carries the result extra in submitPayPassword, and PwdManagerActivity uses
        // it in both directions.
        intent.putExtra("param_data", isReset);
        return intent;
    }

    private void submitPayPassword() {
        // At this point the grid view holds the confirmation entry, because confirm is only
        // enabled after it matched the first one.
        String pwd = mGridPasswordView.getPassWord();
        String captcha = mCaptchaEt.getText().toString().trim();

        // An invalid code sends no request and leaves the dialog hidden.
        if (mPwdChecker.isValidCode(captcha)) {
            // 请求服务器
            mLoadingDialog.show();
            // The raw password is passed through buildSign before it is sent, together with the
            // mobile and captcha.
            mAccountApi.setSafePassword(1, MCApplication.getInstance().getLoginUser().getMobile(),
                    captcha, "", MCApplication.getInstance().buildSign(pwd), new SimpleCallback<String>() {
                        @Override
                        public void onResult(NetResponse<String> response) {
                            // The dialog is dismissed on both outcomes. On error the screen stays
                            // open so the user can try again.
                            if (mLoadingDialog.isShowing()) {
                                mLoadingDialog.dismiss();
                            }

                            if (!response.hasError()) {
                                showToast(response.getData());
                                setResult(RESULT_OK, new Intent().putExtra("param_data", true));
                                finish();
                            }
                        }
                    });
        }
    }

    /** 发送验证码 */
    private void sendCaptcha() {
        final String mobile = MCApplication.getInstance().getLoginUser().getMobile();
        mAccountApi.sendSms(mobile, new SimpleCallback<String>() {
            @Override
            public void onResult(NetResponse<String> response) {
                if (!response.hasError()) {
                    // The countdown is built once with 60 on the captcha label and then reused, so
                    // each later successful send restarts the same instance.
                    if (mCountDownTimer == null) {
                        mCountDownTimer = new CaptchaCountdown(mCaptchaTv, 60);
                    }
                    mCountDownTimer.start();

                    // 模拟输入验证码
                    mCaptchaEt.setText(mAccountApi.extractVerifyCode(getApplicationContext(), response.getBody()));
                }
            }
        });
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(mIsReset ? R.string.pay_pwd_reset: R.string.pay_pwd_set);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        mLoadingDialog = LoadingDialog.create(this, null, getString(R.string.general_wait));

        mInputHintTv.setText(mIsReset ? R.string.pay_pwd_input_hint3: R.string.pay_pwd_input_hint);
        String mobile = MCApplication.getInstance().getLoginUser().getMobile();
        // Masks the middle of the mobile by replacing characters 3 to 6, so an 11-character value
        // ABCDEFGHIJK shows as ABC****HIJK. It assumes at least 7 characters.
        mMobileHintTv.setText(getString(R.string.pay_pwd_input_hint5, mobile.substring(0, 3) + "****" + mobile.substring(7)));
        mConfirmTv.setText(R.string.general_confirm);
        // Stays disabled until the second entry matches the first.
        mConfirmTv.setEnabled(false);
        mConfirmTv.setOnClickListener(this);
        mCaptchaTv.setOnClickListener(this);

        mPwdChecker = new InputValidator();
        mPwdChecker.setErrorCallback(new InputValidator.ErrorListener() {
            @Override
            public void onError(String error) {
                showToast(error);
            }
        });

        mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                // Any edit disables confirm again, so a changed entry must be finished and matched
                // once more before it can be submitted.
                mConfirmTv.setEnabled(false);
            }

            @Override
            public void onInputFinish(String psw) {
                if (!mFirstInputDone) {
                    mFirstPwd = psw;
                    mGridPasswordView.clearPassword();
                    mInputHintTv.setText(mIsReset ? R.string.pay_pwd_input_hint4: R.string.pay_pwd_input_hint2);
                    mFirstInputDone = true;
                } else {
                    if (mPwdChecker.isPasswordMatch(mFirstPwd, psw)) {
                        mConfirmPwd = psw;
                        mConfirmTv.setEnabled(true);
                        DensityUtil.hideKeyboard(mGridPasswordView);
                    } else {
                        // On a mismatch both entries are discarded and the flow restarts at the
                        // first step with the initial prompt.
                        mGridPasswordView.clearPassword();
                        mInputHintTv.setText(mIsReset ? R.string.pay_pwd_input_hint3: R.string.pay_pwd_input_hint);
                        mFirstInputDone = false;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mCaptchaTv) {
            sendCaptcha();
        } else if (view == mConfirmTv) {
            submitPayPassword();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reset flag is read before the layout is set. setupToolbar and bindViews pick titles
        // and prompts from it.
        mIsReset = getIntent().getBooleanExtra("param_data", false);
        mAccountApi = new MendezApi(this);
        setContentView(R.layout.activity_pay_pwd);
    }

    @Override
    protected void onDestroy() {
        // The countdown holds mCaptchaTv, so it is reset before the screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.reset();
        }
        super.onDestroy();
    }
}
