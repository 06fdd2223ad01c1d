/*
 * Shows a web page in a WebView under a title bar: the "url" and "title" extras are read at
 * creation, the passed title shows at once, and each finished page replaces it with its own title;
 * the back button closes the activity.
 */
package com.lorvenia.footballplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {
    private TextView titleView;
    private WebView webView;

    void showTitle(String title){
        titleView.setText(title);
    }

    void loadPage(String url){
        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        titleView = (TextView)findViewById(R.id.textBarTitle);
        webView = (WebView)findViewById(R.id.webView);

        View backButton = findViewById(R.id.titleBackButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebViewActivity.this.finish();
            }
        });
        // Once a page finishes loading, its document title replaces the one passed in.
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WebViewActivity.this.showTitle(view.getTitle());
            }
        });

        // The passed title shows while the first page loads.
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        showTitle(title);
        loadPage(url);
    }
}
