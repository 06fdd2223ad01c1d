/*
 * Gives web pages an app-bar activity whose WebViewHelper is created when the window attaches. The
 * helper is built from the webView, statusLayout and progressBar fields, which a subclass must
 * fill in before then. Back presses go to web history first, and the helper is released on
 * destroy.
 */
package com.alratra.mc.android.net.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.lib.widget.StatusLayout;
import com.alratra.mc.android.page.base.BaseAppBarActivity;

public abstract class BaseWebViewActivity extends BaseAppBarActivity {

    protected WebViewHelper webClient;
    protected WebView webView;
    protected StatusLayout statusLayout;
    protected ProgressBar progressBar;

    protected TextView titleView;

    public TextView getTitleView() {
        return titleView;
    }

    protected void loadUrl(String url){
        webClient.loadUrl(url);
    }

    protected WebViewHelper createWebClient(){
        return new WebViewHelper(this, webView, statusLayout, progressBar);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        webClient = createWebClient();
        webClient.setupWebView();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when the helper reports it had no page to go back to.
        if(!webClient.goBack()) {
            super.onBackPressed();
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    protected void onDestroy() {
        // webClient exists only after the window has attached, so an activity destroyed earlier
        // has nothing to release.
        if (webClient != null) {
            webClient.release();
        }
        super.onDestroy();
    }
}
