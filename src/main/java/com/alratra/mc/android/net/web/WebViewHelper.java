/*
 * Wires a WebView to its Activity: setupWebView turns on JavaScript and multiple windows, installs
 * a page client wrapped in ReportingWebViewClient and a chrome client, and exposes a JS bridge to
 * pages under the name "Android". The page start, finish and error callbacks, and the bridge's
 * reportBodyLength, notify the optional PageStateListener and dismiss the shared dialog field. The
 * chrome client turns JS alert and confirm into native dialogs and drives the optional progress
 * bar. None of these handlers are active until setupWebView has run. release resets the reporting
 * client, drops the dialog and unregisters the bridge.
 */
package com.alratra.mc.android.net.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.common.lib.util.ReportingWebViewClient;
import com.common.lib.util.WebJsBridge;
import com.common.lib.widget.BaseWebChromeClient;
import com.common.lib.widget.PageStateListener;
import com.alratra.mc.android.helpers.AlertDialog2;
import com.alratra.mc.android.helpers.ConfirmDialog;
import com.alratra.mc.android.net.NetConfig;

/**
 * <pre>
 * WebView 的配置与事件处理：页面回调、JS 弹窗、加载进度。
 *
 * JavaScript: Android.xxxxx
 * </pre>
 */
public class WebViewHelper {

    protected WebView webView;
    protected Activity activity;
    protected PageStateListener listener;
    /**
     * Dialog dismissed when a page finishes, fails or reports a large enough body; it may be null,
     * so every use checks it first.
     */
    protected Dialog dialog;

    protected ProgressBar progressBar;

    // 当前WebView对应的事件处理者
    protected WebViewClient webViewClient;
    /**
     * Created in setupWebView and null before that, which makes goBack return false.
     */
    protected WebJsBridge jsBridge;
    protected WebChromeClient webChromeClient;


    public WebViewHelper(@NonNull Activity activity, @NonNull WebView webView, @Nullable PageStateListener listener) {

        if (activity == null || webView == null) {
            throw new IllegalArgumentException("The parameters can not be null!");
        }

        this.activity = activity;
        this.webView = webView;
        this.listener = listener;

    }

    /**
     * When progressBar is null, progress callbacks only go to the base chrome client.
     */
    public WebViewHelper(@NonNull Activity activity, @NonNull WebView webView, @Nullable PageStateListener listener, @Nullable ProgressBar progressBar ) {
        this(activity, webView, listener);
        this.progressBar = progressBar;
    }


    /**
     * 创建WebView的页面事件处理者
     * 注意被{@link ReportingWebViewClient}包裹
     */
    protected WebViewClient createWebViewClient() {
        return new ReportingWebViewClient(webView, new WebPageClient());
    }


    /**
     * Each callback returns early once the activity is finishing, so nothing touches UI on a
     * closing screen; as a BodyLengthListener it is asked by ReportingWebViewClient for the page
     * size.
     */
    private class WebPageClient extends WebViewClient implements ReportingWebViewClient.BodyLengthListener {

        @Override
        public void requestBodyLength(long requestId) {
            if (activity.isFinishing())
                return;

            // The script calls Android.reportBodyLength only if the bridge is present, falls back
            // from body to documentElement, and swallows any error, so a failed probe just reports
            // nothing.
            final String JS_BODY_LENGTH =
                    "javascript:try{"
                            + "if (window.Android&&Android.reportBodyLength) "
                            + "Android.reportBodyLength(document.body?document.body.innerHTML.length:document.documentElement.innerHTML.length);"
                            + "}catch(e){}";
            // Loading a javascript: URL runs the script in the current page; the answer comes back
            // through the bridge's reportBodyLength.
            webView.loadUrl(JS_BODY_LENGTH);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            if (activity.isFinishing())
                return;

            // A finished page notifies the listener first, then hides the dialog.
            if (listener != null) {
                listener.onPageStateChanged();
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if (activity.isFinishing())
                return;

            if (listener != null) {
                listener.onPageStateChanged();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            if (activity.isFinishing())
                return;

            // On error the listener gets the description, and the progress bar is hidden so it
            // does not stay on screen after a failed load.
            if (listener != null) {
                listener.onPageError(description);
            }

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

        }
    }

    public void loadUrl(String url) {
        // Empty or null URLs are ignored.
        if (TextUtils.isEmpty(url) || webView == null)
            return;

        // 相对地址补全域名
        if (url.indexOf("://") < 0) {
            // The base domain and the path are joined as they are, for example "news/1" becomes
            // base domain plus "news/1", so the joining slash has to come from one of the two
            // parts.
            url = NetConfig.getBaseDomain(activity) + url;
        }

        // The common params map is passed as extra HTTP request headers for this load.
        webView.loadUrl(url, NetConfig.buildCommonParams(activity));

    }

    /**
     * 设置WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    public void setupWebView() {
        // 是否支持跳转到新的窗口，如打开多个窗口
        // 以及对应的回调
        WebSettings settings = webView.getSettings();

        // 支持JS的执行
        settings.setJavaScriptEnabled(true);
        // With multiple windows on, links that open a new window reach onCreateWindow in the
        // chrome client.
        settings.setSupportMultipleWindows(true);
        webView.setVerticalScrollBarEnabled(false);

        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The clients are created before the bridge, and the bridge's reportBodyLength reads the
        // webViewClient field set here.
        webViewClient = createWebViewClient();
        webView.setWebViewClient(webViewClient);

        webChromeClient = createChromeClient();
        webView.setWebChromeClient(webChromeClient);

        // The bridge is registered as "Android", the same name the body-length script checks for.
        jsBridge = createJsBridge();

        // 注册android bridge
        webView.addJavascriptInterface(jsBridge, "Android");
    }

    protected WebChromeClient createChromeClient() {
        return new BaseWebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                // 错误级别的日志暂不处理
                if(consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR){
                }
                // Every console message, whatever its level, goes on to the base class.
                return super.onConsoleMessage(consoleMessage);
            }

            // Returning true tells the WebView the app will settle the JsResult, so every path
            // through the dialog must call confirm or cancel or the page's script stays blocked;
            // returning false while finishing leaves the WebView to handle it itself.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                if (activity.isFinishing())
                    return false;

                final JsResult jsResult = result;

                ConfirmDialog dialog = new ConfirmDialog(activity);
                dialog.setConfirmCancelListener(new ConfirmDialog.ConfirmCancelListener() {
                    @Override
                    public void onConfirm() {
                        jsResult.confirm();
                    }

                    @Override
                    public void onCancel() {
                        jsResult.cancel();
                    }
                }).setTitleText(message).show();

                // Dismissing by back or outside touch also settles the result, as a cancel.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsResult.cancel();
                    }
                });
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (activity.isFinishing())
                    return false;

                final JsResult jsResult = result;
                AlertDialog2 dialog = new AlertDialog2(activity);
                dialog.setConfirmListener(new AlertDialog2.AlertDialogListener() {
                    @Override
                    public void onConfirm() {
                        jsResult.confirm();
                    }
                }).setTitleText(message).show();

                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        jsResult.cancel();
                    }
                });

                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // Only a link or an image link opens its URL, in a new GeneralWebViewActivity with
                // the title " "; other hit types open nothing. Returning false means no new
                // WebView is created for the window.
                WebView.HitTestResult result = view.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    activity.startActivity(GeneralWebViewActivity.createIntent(activity, " ", url));
                }
                return false;
            }

            /**
             * 获取加载进度
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // Without a bar, progress goes straight to the base class.
                if (progressBar == null) {
                    super.onProgressChanged(view, newProgress);
                    return;
                }

                if (progressBar.getVisibility() != View.VISIBLE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                // At 100 the bar is hidden after 500 ms so the full bar shows briefly; any later
                // progress call makes it visible again.
                if (newProgress == 100) {
                    progressBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    }, 500);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
    }

    protected WebJsBridge createJsBridge() {
        // Pages call this from JavaScript. Bodies of 256 characters or fewer count as not yet
        // loaded, so 200 is ignored while 5000 goes on.
        return new JsBridge(activity, webView) {
            @JavascriptInterface
            public void reportBodyLength(final int bodyLength) {
                // 页面有一定的数据返回
                if (bodyLength <= 256)
                    return;

                if (!(webViewClient instanceof ReportingWebViewClient))
                    return;

                ReportingWebViewClient reportingWebViewClient = (ReportingWebViewClient) webViewClient;
                // Only while the reporting client is pending, it is reset, and the listener and
                // dialog are handled on the UI thread exactly as in onPageFinished.
                if (reportingWebViewClient.isPending()) {
                    reportingWebViewClient.reset();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPageStateChanged();
                            }
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
    }

    public boolean goBack() {
        // Delegates to the bridge; false before setupWebView.
        return jsBridge == null ? false : jsBridge.goBack();
    }

    /**
     * web view 释放事件
     */
    public void release() {
        // 重置当前的加载状态
        if (webViewClient != null && webViewClient instanceof ReportingWebViewClient) {
            ((ReportingWebViewClient) webViewClient).reset();
        }

        // Nulling the field makes later page callbacks skip the dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        // Only a JsBridge has a listener to unregister; any other bridge type returned by an
        // override is left as is.
        if (jsBridge != null && jsBridge instanceof JsBridge) {
            ((JsBridge) jsBridge).unregisterListener();
        }
    }

}
