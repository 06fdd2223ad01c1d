/*
 * Shows a URL from its launch intent in a WebView with a title bar, optional left and right
 * toolbar actions and a thin progress bar. onCreate reads the page name and URL, then builds the
 * views. The toolbar setup and the options menu read serializable TopBarAction extras. After the
 * window attaches, the base class creates the web helper and this class loads the URL. When
 * actions are present, each page start asks them whether their button should be visible for that
 * URL.
 */
package com.alratra.mc.android.net.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.lib.util.DensityUtil;
import com.common.lib.util.MultiWebViewClient;
import com.common.lib.widget.StatusLayout;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.helpers.TextProvider;
import com.alratra.mc.android.receiver.JPushReceiver;

import java.io.Serializable;

@PageName(dynamicName = true)
public class GeneralWebViewActivity extends BaseWebViewActivity
        implements Toolbar.OnMenuItemClickListener,
        TextProvider {

    protected String pageName;
    protected String urlPath;

    protected TopBarAction leftAction;
    protected TopBarAction rightAction;
    private MenuItem rightMenuItem;
    protected View navButton;

    public static Intent createIntent(Context context,
                                      String pageName, String urlPath){
        Intent intent = new Intent(context, GeneralWebViewActivity.class);
        intent.putExtra("param_pagename", pageName);
        intent.putExtra("param_url_path", urlPath);
        return intent;
    }

    private void initViews() {
        RelativeLayout layout = new RelativeLayout(this);
        webView = new WebView(this);
        layout.addView(webView,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // The accent color, clipped from the left by the drawable level, shows as a bar filled in
        // proportion to progress.
        ClipDrawable progressDrawable = new ClipDrawable(getResources().getDrawable(R.color.colorAccent),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressDrawable);
        layout.addView(progressBar,
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(this, 3.0F)));

        statusLayout = new StatusLayout.Builder(this).build();
        statusLayout.setOnRetryListener(new StatusLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                webView.reload();
            }
        });
        setContentView(statusLayout.wrap(layout, true));
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar){
        boolean visible = false;
        //left action
        leftAction = (TopBarAction) getIntent().getSerializableExtra("param_topbar_left");
        // A left action with text and no icon becomes a text button. The navigation icon is
        // cleared, the text is set as the toolbar title, and the toolbar's child at index 1 is
        // used as the button.
        if(leftAction != null && !TextUtils.isEmpty(leftAction.text)){
            if(leftAction.iconRes <= 0){
                visible = true;
                toolbar.setNavigationIcon(null);
                toolbar.setTitle(leftAction.text);
                navButton = ((ViewGroup) toolbar).getChildAt(1);
                if(leftAction.clickListener != null){
                    navButton.setOnClickListener(leftAction.clickListener);
                }
                navButton.setBackgroundResource(R.drawable.selector_bg_tab3);
            }
        }

        super.setupToolbar(toolbar);
        //title
        titleView = appBarHelper.getTitleView();
        titleView.setText(pageName);

        toolbar.setOnMenuItemClickListener(this);
        if(visible){
            ActionBar bar = getSupportActionBar();
            if(bar != null){
                bar.setDisplayShowTitleEnabled(true);
            }
        }

        // An icon left action is applied after the base setup and needs no text; the toolbar's
        // first child is then taken as the button. Its listener goes to the navigation click
        // rather than to that view.
        if(leftAction != null && leftAction.iconRes > 0) {
            toolbar.setNavigationIcon(leftAction.iconRes);
            navButton = ((ViewGroup) toolbar).getChildAt(0);
            if(leftAction.clickListener != null){
                toolbar.setNavigationOnClickListener(leftAction.clickListener);
            }
        }
    }

    @Override
    protected WebViewHelper createWebClient() {
        return new WebViewHelper(this, webView, statusLayout, progressBar){
            @Override
            protected WebViewClient createWebViewClient() {
                WebViewClient client = super.createWebViewClient();
                // The visibility client is added only when the helper's client can hold several
                // clients and at least one action exists; otherwise visibility never changes after
                // setup.
                if(client instanceof MultiWebViewClient
                        && (leftAction!=null || rightAction!=null)) {
                    ((MultiWebViewClient)client).addClient(new WebViewClient(){

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            // navButton stays null when no left button was set up, as for an
                            // action with neither text nor icon, so its visibility is left alone.
                            if(leftAction != null && navButton != null){
                                navButton.setVisibility(
                                        leftAction.shouldShow(view, url) ?
                                                View.VISIBLE : View.GONE);
                            }
                            if(rightAction != null){
                                rightMenuItem.setVisible(
                                        rightAction.shouldShow(view, url));
                            }
                        }
                    });
                }
                return client;
            }
        };
    }

    @Override
    public String getText() {
        return pageName;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // super.onAttachedToWindow must run first because it creates webClient, which loadUrl
        // uses.
        loadUrl(urlPath);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after every back press, whether the press went back in web history or closed the
        // activity.
        JPushReceiver.onActivityClosed(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent data = getIntent();
        // The extras are read before super.onCreate so pageName and urlPath are already set when
        // the base creation runs.
        pageName = data.getStringExtra("param_pagename");
        urlPath = data.getStringExtra("param_url_path");

        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        rightAction = (TopBarAction) getIntent().getSerializableExtra("param_topbar_right");
        if(rightAction != null){
            // A missing or empty text becomes "" so menu.add always gets a string, as for an
            // icon-only action.
            if(TextUtils.isEmpty(rightAction.text)){
                rightAction.text = "";
            }
            rightMenuItem = menu.add(rightAction.text);
            if(rightAction.iconRes > 0){
                rightMenuItem.setIcon(rightAction.iconRes);
            }
            rightMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Items are matched by identity, so only the item added in onCreateOptionsMenu triggers
        // the right action. Its listener receives the toolbar as the clicked view.
        if(item == rightMenuItem){
            if(rightAction != null && rightAction.clickListener != null){
                rightAction.clickListener.onClick(toolbar);
            }
            return true;
        }

        return false;
    }

    /**
     * Holds a toolbar button's text, icon resource and click action. It travels in the intent as a
     * Serializable, so its listener must be a ClickAction, which is serializable too. Subclasses
     * can override shouldShow to decide visibility per URL.
     */
    public static class TopBarAction implements Serializable{
        private String text;
        private int iconRes;
        private ClickAction clickListener;

        /**
         * default is true
         */
        public boolean shouldShow(WebView view, String url){
            return true;
        }
    }

    public static abstract class ClickAction implements View.OnClickListener, Serializable{

    }
}
