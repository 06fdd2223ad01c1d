/*
 * Web page activity that builds its layout in code: a full-size WebView with a thin progress bar
 * on top, wrapped in a StatusLayout whose retry reloads the page. The webView, progressBar and
 * statusLayout fields it fills belong to BaseWebViewActivity. The fixed relative path is loaded
 * through loadUrl once the window is attached, which is after onCreate has built the WebView.
 */
package com.alratra.mc.android.page.mine;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.common.lib.util.DensityUtil;
import com.common.lib.widget.StatusLayout;
import com.alratra.mc.android.R;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.web.BaseWebViewActivity;

@PageName
public class ExchangeActivity extends BaseWebViewActivity {
    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        super.setupToolbar(toolbar);
        appBarHelper.getTitleView().setText(R.string.app_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWebView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadUrl("/mendez_home/asset_confirm");
    }

    private void initWebView() {
        RelativeLayout container = new RelativeLayout(this);
        webView = new WebView(this);
        container.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        // Added after the WebView, so the 3 dp bar is drawn over the page's top edge.
        progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleHorizontal);
        // The ClipDrawable is anchored left and clips horizontally. It shows the accent color from
        // the left edge in proportion to its level, which the ProgressBar sets from the progress
        // value.
        Drawable progressBarDrawable = new ClipDrawable(getResources()
                .getDrawable(R.color.colorAccent), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressBarDrawable);
        container.addView(progressBar,
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx(this, 3.0F)));

        statusLayout = new StatusLayout.Builder(this).build();
        statusLayout.setOnRetryListener(new StatusLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads the current page in place rather than loading the fixed path
                // again.
                webView.reload();
            }
        });

        setContentView(statusLayout.wrap(container, true));
    }

    @Override
    public void onBackPressed() {
        // The toast is shown and then the inherited back handling still runs.
        showToast("请兑换资产");
        super.onBackPressed();
    }
}
