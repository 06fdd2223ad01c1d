/*
 * Login screen with phone and password rows. It validates both values and passes a LoginUser to
 * the application's loginWithPassword. A param_id flag is reduced to FLAG_NONE or FLAG_DEFAULT and
 * carried back and forth when the toolbar item switches between login and register. The last
 * username is pre-filled from preferences. A test-only button switches the API environment and
 * then restarts the main screen.
 */
package com.alratra.mc.android.page.mine.account;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.ActionSheetDialog;
import com.alratra.mc.android.helpers.AppPrefs;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.NetConfig;
import com.alratra.mc.android.page.MainActivity;

/**
 * 登录
 */
@PageName
public class LoginActivity extends BaseAccountActivity
        implements Toolbar.OnMenuItemClickListener {
    public static int FLAG_NONE=0;
    public static int FLAG_DEFAULT=1;
    @BindView(viewId = R.id.account_phone_et)
    private EditText mPhoneEt;
    @BindView(viewId = R.id.account_password_et)
    private EditText mPasswordEt;
    @BindView(viewId = R.id.account_forget_tv, clickListener = true)
    private TextView mForgetTv;

    private MenuItem registerMenuItem;

    /**
     * A missing extra defaults to FLAG_DEFAULT, and any value other than FLAG_NONE becomes
     * FLAG_DEFAULT. For example, 0 gives 0, while 1, 5 or no extra give 1.
     */
    public static int getIdFromIntent(Intent intent){
        int flag = intent.getIntExtra("param_id",FLAG_DEFAULT);
        if(flag==FLAG_NONE){
            return flag;
        }
        return FLAG_DEFAULT;
    }

    public static Intent newIntent(Context context) {
        return newIntentWithId(context,FLAG_DEFAULT);
    }

    public static Intent newIntentWithId(Context context,int id) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("param_id",id==FLAG_NONE?FLAG_NONE:FLAG_DEFAULT);
        // CLEAR_TOP removes the activities above an existing LoginActivity in the task rather than
        // piling another login on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static Intent newIntentNone(Context context){
        return newIntentWithId(context,FLAG_NONE);
    }

    private void submitLogin(){
        String username=mPhoneEt.getText().toString().trim();
        String password=mPasswordEt.getText().toString().trim();
        // The checks short-circuit: an invalid phone stops before the password is checked, so only
        // the first failing check runs. Both values are trimmed, so spaces around the password are
        // dropped.
        if(formValidator.isValidPhone(username)
                && formValidator.isValidPassword(password)){
            LoginUser user=new LoginUser();
            user.setUsername(username);
            user.setPassword(password);
            MCApplication.getInstance().loginWithPassword(this,user);
        }
    }


    /**
     * True unless the intent carries FLAG_NONE, following the same reduction as getIdFromIntent.
     */
    public static boolean isDefaultFlag(Intent intent){
        if(getIdFromIntent(intent)==FLAG_DEFAULT){
            return true;
        }
        return false;
    }

    /**
     * 网络环境（仅测试用）
     */
    private void setupNetworkSwitch(){
        Button switchButton = (Button) findViewById(R.id.netconfig_switch_btn);
        switchButton.setText("(测试用)网络环境："+NetConfig.getApiPrefix(this));
        final LoginActivity activity = this;
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActionSheetDialog actionSheetDialog = new ActionSheetDialog(activity);
                // The rows shown come from BASE_URLS, but the chosen position indexes
                // ENVIRONMENTS, so the two arrays must stay in the same order and have the same
                // length.
                actionSheetDialog.setItems(NetConfig.BASE_URLS).setItemListener(new ActionSheetDialog.MenuItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog menuDialog, int position) {
                        Context context = menuDialog.getContext();
                        NetConfig.saveEnvironment(context, NetConfig.ENVIRONMENTS[position]);
                        switchButton.setText("(测试用)网络环境："+NetConfig.getApiPrefix(context));
                        showToast("网络环境已更改");
                        startActivity(MainActivity.getRestartIntent(menuDialog.getContext()));
                    }
                }).show();
            }
        });
    }


    @Override
    protected void inflateStubs() {
        super.inflateStubs();
        phoneStub.inflate();
        passwordStub.inflate();
        forgetPasswordStub.inflate();
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.login);
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        mConfirmTv.setText(R.string.login);
        mPasswordEt.setHint(R.string.input_password);
        String username=AppPrefs.getString(this,"sp_login_username","");
        mPhoneEt.setText(username);
        // Puts the cursor after the pre-filled username. With no saved value the default is an
        // empty string and the cursor sits at 0.
        mPhoneEt.setSelection(username.length());
        // The saved password is filled in only in test mode. Outside test mode only the username
        // is restored.
        if (NetConfig.isTestMode(this)) {
            String password=AppPrefs.getString(this,"sp_login_password","");
            mPasswordEt.setText(password);
        }

        //网络环境（仅测试用）
        setupNetworkSwitch();
    }

    @Override
    public void onClick(View v) {
        if(v==mConfirmTv){
            DensityUtil.hideKeyboard(v);
            submitLogin();
        }else if(v==mForgetTv){
            startActivity(PasswordActivity.newIntent(this, PasswordActivity.PasswordMode.TYPE_RESET));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        registerMenuItem=menu.add(R.string.register);
        registerMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = true;
        if(item == registerMenuItem){
            // Passes this screen's reduced flag on to register and then finishes, so the two
            // screens replace each other instead of stacking.
            startActivity(RegisterActivity.newIntent(this,getIdFromIntent(getIntent())));
            finish();
        }else{
            // Returning false leaves any other menu item to default handling.
            result = false;
        }
        return result;
    }
}
