/*
 * Exposes native actions to page JavaScript: going back, closing, sharing, logging in, setting the
 * title, opening a user's center and broadcasting a post update. Exposed methods are called off
 * the UI thread, so most that touch views or navigation post their work with runOnUiThread and
 * check isFinishing again when it runs. A listener registered on a BindingActivity ties login and
 * result handling to the activity lifecycle: a pending login is rechecked on resume, and a result
 * for request code 1 reloads the page. unregisterListener undoes the registration made in the
 * constructor.
 */
package com.alratra.mc.android.net.web;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.common.lib.app.ActivityListener;
import com.common.lib.ui.BindingActivity;
import com.common.lib.util.TextUtil;
import com.common.lib.util.ToastUtil;
import com.common.lib.util.WebJsBridge;
import com.alratra.mc.android.MCApplication;
import com.alratra.mc.android.net.NetConfig;
import com.alratra.mc.android.page.base.AppBarHelper;
import com.alratra.mc.android.page.mine.account.LoginActivity;
import com.alratra.mc.android.page.user.UserCenterActivity;

public class JsBridge extends WebJsBridge {

    public JsBridge(Activity activity, WebView webView) {
        super(activity, webView);
        // Only a BindingActivity gets the listener; for any other activity, login rechecks and
        // result reloads never happen.
        if(activity instanceof BindingActivity){
            ((BindingActivity)activity).addListener(activityListener);
        }
    }

    /**
     * Set when a login screen is opened and cleared on the next resume, so the recheck runs once
     * per request.
     */
    private boolean loginPending;

    private ActivityListener activityListener = new ActivityListener() {

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // A child finished through NativeBackAndReload returns RESULT_OK. So a page opened
            // from this activity with request code 1 makes this WebView reload when it returns.
            if(requestCode == 1
                    && resultCode == Activity.RESULT_OK){
                webView.reload();
            }
        }

        @Override
        public void onResume() {
            if(loginPending) {
                // The flag is cleared whether or not the user actually logged in, so a cancelled
                // login leaves the page as it was.
                reloadIfLoggedIn();
                loginPending = false;
            }
        }

        @Override
        public void onDestroy() {
        }
    };

    private boolean reloadIfLoggedIn() {
        if(MCApplication.getInstance().isTokenValid()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loads the original URL of the current page again, passing the common
                    // parameters as additional HTTP headers.
                    webView.loadUrl(webView.getOriginalUrl(),
                            NetConfig.buildCommonParams(activity));
                }
            });

            return true;
        }
        return false;
    }

    @JavascriptInterface
    public void NativeBack() {
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        activity.onBackPressed();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void NativeBackAndReload() {
        if(!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!activity.isFinishing()) {
                        // The result is set before going back so the opener's onActivityResult
                        // sees RESULT_OK.
                        activity.setResult(Activity.RESULT_OK);
                        activity.onBackPressed();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void NativeShare(String title, String content, String picUrl, String jumpUrl, String shareType) {

        String rawTitle;
        String rawContent;
        String rawPicUrl;
        String rawJumpUrl;

        try {
            // All four arguments arrive base64-encoded. An empty one stays "", and any decode
            // failure shows a toast and cancels the whole share.
            rawTitle = TextUtils.isEmpty(title) ? "" : TextUtil.base64Decode(title);
            rawContent = TextUtils.isEmpty(content) ? "" : TextUtil.base64Decode(content);
            rawPicUrl = TextUtils.isEmpty(picUrl) ? "" : TextUtil.base64Decode(picUrl);
            rawJumpUrl = TextUtils.isEmpty(jumpUrl) ? "" : TextUtil.base64Decode(jumpUrl);
        }catch (Exception e){
            ToastUtil.showToast(activity, "分享参数解析错误");
            return;
        }

        // Title and content stand in for each other: title "A" with empty content shares "A" as
        // both, and when both are empty neither is set.
        final boolean valTitle = !TextUtils.isEmpty(rawTitle);
        final boolean valContent = !TextUtils.isEmpty(rawContent);
        final String shareTitle;
        if(valTitle){
            shareTitle = rawTitle;
        }else if(valContent){
            shareTitle = rawContent;
        }else{
            shareTitle = null;
        }
        final String shareContent;
        if(valContent){
            shareContent = rawContent;
        }else if(valTitle){
            shareContent = rawTitle;
        }else{
            shareContent = null;
        }

        OnekeyShare oks = new OnekeyShare();

        if (valTitle || valContent) {
            oks.setTitle(shareTitle);
            oks.setText(shareContent);
        }
        if(!TextUtils.isEmpty(rawPicUrl)){
            oks.setImageUrl(rawPicUrl);
        }
        if(!TextUtils.isEmpty(rawJumpUrl)) {
            oks.setUrl(rawJumpUrl);
            oks.setTitleUrl(rawJumpUrl);
            oks.setSiteUrl(rawJumpUrl);
            if(valTitle || valContent) {
                // Weibo gets the content, or the title if the content is empty, followed by a
                // space and the jump URL as its text; content "Hi" with URL u gives "Hi u". Other
                // platforms keep the parameters set above.
                final String contentToWeibo = valContent ? rawContent : rawTitle;
                final String url = rawJumpUrl;
                oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        String name = platform.getName();
                        if (SinaWeibo.NAME.equals(name)) {
                            paramsToShare.setText(contentToWeibo + " " + url);
                        }
                    }
                });
            }
        }

        // 启动分享GUI
        oks.show(activity);
    }

    @JavascriptInterface
    public void NativeLogin() {
        if(!activity.isFinishing()
                && !reloadIfLoggedIn()){
            // Reached only when no valid token exists; a logged-in user gets a reload instead of
            // the login screen.
            loginPending = true;
            activity.startActivity(LoginActivity.newIntentNone(activity));
        }
    }

    @JavascriptInterface
    public void NativeThreadUpdate() {
        Intent intent = new Intent("event_post_updated");
        activity.sendBroadcast(intent);
    }

    @JavascriptInterface
    public void NativeOtherMemberInfo(int uid) {
        if(!activity.isFinishing()) {
            activity.startActivity(UserCenterActivity.newIntent(activity, uid));
        }
    }

    /**
     * Unlike the other calls, this finishes directly, without runOnUiThread or an isFinishing
     * check.
     */
    @JavascriptInterface
    public void NativeCancel() {
        activity.finish();
    }

    //标题为空时隐藏标题栏
    @JavascriptInterface
    public void NativeTitle(String title){
        if(!activity.isFinishing()
                && activity instanceof BaseWebViewActivity){
            final BaseWebViewActivity baseActivity = (BaseWebViewActivity) activity;
            // The title view and the app bar helper are read on the calling thread and used later
            // inside the posted task.
            final TextView titleView = baseActivity.getTitleView();
            final AppBarHelper appBarHelper = baseActivity.getAppBarHelper();

            baseActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!baseActivity.isFinishing()) {
                        if (TextUtils.isEmpty(title)) {
                            appBarHelper.setAppBarVisible(false);
                        } else {
                            appBarHelper.setAppBarVisible(true);
                            if(titleView != null) {
                                titleView.setText(title);
                            }else {
                                // Without a title view, the text goes to the toolbar's own title,
                                // and the toolbar is set again as the support action bar.
                                Toolbar toolbar = appBarHelper.getToolbar();
                                toolbar.setTitle(title);
                                baseActivity.setSupportActionBar(toolbar);
                            }
                        }
                    }
                }
            });
        }
    }

    public void unregisterListener(){
        if(activity instanceof BindingActivity){
            ((BindingActivity)activity).removeListener(activityListener);
        }
    }
}
