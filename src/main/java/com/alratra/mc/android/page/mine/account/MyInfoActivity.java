/*
 * Profile screen for a logged-in user. It first shows the avatar, username, mobile and address
 * from the application's login user, then refreshes them from the server. Tapping the avatar runs
 * a chain: ImagePicker returns a file, ClipImageActivity crops it under request code 10000, and
 * onActivityResult uploads the cropped file. A successful upload sets the user's logo, shows the
 * local file and broadcasts a refresh event. The password and address rows open other screens.
 */
package com.alratra.mc.android.page.mine.account;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.bind.BindView;
import com.common.lib.cache.Uploader;
import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.display.ImageLoaderHelper;
import com.common.lib.util.TextUtil;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.R;
import com.alratra.mc.android.bean.LoginUser;
import com.alratra.mc.android.helpers.ImagePicker;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.JsonResponse;
import com.alratra.mc.android.net.MendezApi;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.page.base.BaseAppBarActivity;
import com.alratra.mc.android.page.base.ClipImageActivity;
import com.alratra.mc.android.widget.LoadingDialog;

import java.io.File;

/**
 * 个人信息
 */
@PageName
public class MyInfoActivity extends BaseAppBarActivity implements View.OnClickListener {
    @BindView(viewId = R.id.my_avatar_layout, clickListener = true)
    private View mAvatarLayout;
    @BindView(viewId = R.id.my_avatar_mark_civ)
    private ImageView mAvatarIv;
    @BindView(viewId = R.id.my_username_layout)
    private View mUsernameLayout;
    @BindView(viewId = R.id.my_username_mark_tv)
    private TextView mUsernameTv;
    @BindView(viewId = R.id.my_mobile_layout)
    private View mMobileLayout;
    @BindView(viewId = R.id.my_mobile_mark_tv)
    private TextView mMobileTv;
    @BindView(viewId = R.id.my_password_layout, clickListener = true)
    private View mPasswordLayout;
    @BindView(viewId = R.id.my_address_layout, clickListener = true)
    private View mAddressLayout;
    @BindView(viewId = R.id.my_address_mark_tv)
    private TextView mAddressTv;

    /**
     * Set only in onCreate for a logged-in user. fetchUserInfo and a successful upload change it
     * in place rather than replacing it.
     */
    private LoginUser user;
    private ImagePicker imagePicker;
    private MendezApi userApi;
    private LoadingDialog loadingDialog;

    public static Intent newIntent(Context context) {
        return new Intent(context, MyInfoActivity.class);
    }

    private void setupContent() {
        // Created with the uploading message because in this class the dialog is shown only during
        // an avatar upload.
        loadingDialog = LoadingDialog.create(this, null, getString(R.string.avatar_uploading));
        userApi = new MendezApi(this);
        showUserInfo();
    }

    private void uploadAvatar(final File file) {
        // Dismissed in onFailure, onSuccess and onCancel. onStart and onProgress leave it showing.
        loadingDialog.show();
        userApi.uploadAvatar(this, file, new Uploader.UploadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadingDialog.dismiss();
                showToast(R.string.avatar_upload_failed);
                //删除临时文件
                file.delete();
            }

            @Override
            public void onProgress(File file, int currentSize, int totalSize) {

            }

            @Override
            public void onSuccess(String body) {
                loadingDialog.dismiss();
                try {
                    // The empty braces create an anonymous subclass, which keeps the generic type
                    // argument available through reflection.
                    JsonResponse<Integer> codeResponse = new JsonResponse<Integer>("code") {
                    };
                    // The body is parsed twice: first its code field, then, only when the code is
                    // 200, its data field as a LoginUser.
                    int resp = codeResponse.parse(body);
                    if (resp == 200) {
                        showToast(R.string.avatar_upload_success);
                        sendBroadcast(new Intent("event_refresh_my_center"));
                        //解析出用户信息
                        JsonResponse<LoginUser> userResponse = new JsonResponse<LoginUser>("data") {
                        };
                        LoginUser user = userResponse.parse(body);
                        // The logo and the preview change only when the response carries a
                        // non-empty logo. The preview uses the local cropped file, not the
                        // returned logo. The temp file is deleted in this case and also on
                        // failure, cancel or a parse exception.
                        if (user != null && !TextUtil.isEmpty(user.getLogo())) {
                            MyInfoActivity.this.user.setLogo(user.getLogo());
                            mAvatarIv.setImageURI(Uri.fromFile(file));
                            //删除临时文件
                            file.delete();
                        }
                    } else {
                        showToast(R.string.avatar_upload_failed);
                    }
                } catch (Exception e) {
                    // Any exception from either parse ends up here and is treated as a failed
                    // upload.
                    showToast(R.string.avatar_upload_failed);
                    //删除临时文件
                    file.delete();
                }
            }

            @Override
            public void onCancel() {
                loadingDialog.dismiss();
                //删除临时文件
                file.delete();
            }
        });
    }


    private void fetchUserInfo() {
        userApi.getUser(new SimpleCallback<LoginUser>() {
            @Override
            public void onResult(final NetResponse<LoginUser> response) {
                // On error the held user and the screen stay as they were.
                if (!response.hasError()) {
                    //保存用户信息
                    LoginUser user = response.getData();
                    // The held user is updated in place rather than replaced, and the screen is
                    // then redrawn from it.
                    MyInfoActivity.this.user.update(user);
                    //显示用户信息
                    showUserInfo();
                }
            }
        });
    }

    private void showUserInfo() {
        //头像
        ImageLoaderHelper.displayWithPlaceholder(user.getLogo(), mAvatarIv, R.drawable.default_avatar_02);
        mUsernameTv.setText(user.getUsername());
        mMobileTv.setText(user.getMobile());
        //地址
        mAddressTv.setText(user.getAddress());
    }

    private void pickAvatar() {
        // The picker is created on first use and reused for later picks.
        if (imagePicker == null) {
            imagePicker = new ImagePicker(this);
        }
        imagePicker.pickImage(new ImagePicker.PickCallback() {
            @Override
            public void onPicked(boolean succeed, File file, String uri, ImageView imageView) {
                // Only a pick that returns both a file and a non-empty uri goes on to cropping.
                if (file != null && !TextUtils.isEmpty(uri)) {
                    //自定义裁剪
                    Intent intent = ClipImageActivity.createIntent(MyInfoActivity.this, file);
                    // 10000 must match the request code checked in onActivityResult.
                    startActivityForResult(intent, 10000);
                }
            }
        });
    }

    /**
     * 设置标题内容
     */
    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        TextView titleTv = appBarHelper.getTitleView();
        titleTv.setText(R.string.my_info);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request code is ignored. The cropped file arrives as the
        // param_imagefile extra.
        if (RESULT_OK == resultCode) {
            if (10000 == requestCode) {
                //自定义裁剪成功
                File file = (File) data.getSerializableExtra("param_imagefile");
                if (file != null) {
                    //上传头像
                    uploadAvatar(file);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mAvatarLayout) {
            pickAvatar();
        } else if (v == mUsernameLayout) {

        } else if (v == mMobileLayout) {

        } else if (v == mPasswordLayout) {
            startActivity(PasswordActivity.newIntent(this, PasswordActivity.PasswordMode.TYPE_MODIFY));
        } else if (v == mAddressLayout) {
            // Opens the detailed-address page in a web view at the given path.
            startActivity(GeneralWebViewActivity.createIntent(this, getString(R.string.address_detailed), "/mendez_home/address"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user the activity finishes and returns before setContentView, so
        // none of the views, the dialog or the API client are set up.
        if(isLoggedIn()){
            user = MCApplication.getInstance().getLoginUser();
        }else{
            finish();
            return;
        }
        setContentView(R.layout.activity_my_info);

        // setupContent shows the held user at once, and fetchUserInfo redraws the screen when the
        // server answers.
        setupContent();

        //刷新用户信息
        fetchUserInfo();
    }
}
