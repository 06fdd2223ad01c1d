/*
 * Shows one post in a WebView, with fullscreen video, a progress bar and a share action. onCreate
 * reads the Post from the intent and builds the layout in code. onAttachedToWindow loads the
 * post's url, or a content path built from its id. onCreateOptionsMenu adds a hidden share item
 * that loadShareInfo reveals once share data arrives. The web client opens photo pages in
 * GeneralWebViewActivity and matching thread links in a new PostDetailActivity. The chrome client
 * toggles the app bar and the window flags when video enters or leaves fullscreen.
 */
package com.alratra.mc.android.page.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.common.lib.callback.NetResponse;
import com.common.lib.callback.SimpleCallback;
import com.common.lib.util.DensityUtil;
import com.common.lib.util.MultiWebViewClient;
import com.common.lib.widget.StatusLayout;
import com.common.lib.widget.VideoEnabledWebChromeClient;
import com.common.lib.widget.VideoEnabledWebView;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;
import com.alratra.mc.android.bean.Post;
import com.alratra.mc.android.bean.ShareInfo;
import com.alratra.mc.android.helpers.PageName;
import com.alratra.mc.android.net.NewsApi;
import com.alratra.mc.android.net.web.BaseWebViewActivity;
import com.alratra.mc.android.net.web.GeneralWebViewActivity;
import com.alratra.mc.android.net.web.WebViewHelper;
import com.alratra.mc.android.receiver.JPushReceiver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

@PageName
public class PostDetailActivity extends BaseWebViewActivity implements Toolbar.OnMenuItemClickListener {

    /**
     * Matches any url containing /show/photos followed by a word boundary, such as the end of the
     * url, a slash or a query.
     */
    private static final Pattern PHOTOS_PATTERN = Pattern.compile(".*\\/show\\/photos\\b.*");

    /**
     * Needs an exact http thread url and captures its numeric thread id in group 1.
     */
    private static final Pattern THREAD_PATTERN = Pattern.compile("http\\:\\/\\/www\\.forum\\.example\\/thread\\-(\\d+)\\.html");

    /**
     * Builds a post holding only the id and marked empty. When the post carries no url,
     * onAttachedToWindow builds the content path from this id.
     */
    public static Intent createIntent(Context context, int postId) {
        Post post = new Post();
        post.setId(postId);
        post.setEmpty(true);
        return createIntent(context, post);
    }

    public static Intent createIntent(Context context, Post post) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        // onCreate reads the post back under the same key, so both must change together.
        intent.putExtra("param_post", post);
        return intent;
    }

    private VideoEnabledWebChromeClient chromeClient;
    /**
     * When true, the next finished page load calls the page's ThreadScroll function if it exists,
     * and the flag is cleared.
     */
    private boolean pendingThreadScroll;

    private Post post;
    private MenuItem shareMenuItem;
    private NewsApi newsApi;

    private FrameLayout fullscreenContainer;

    private void loadShareInfo() {
        // Only a response without error updates the post, and the share item turns visible only
        // when the info is non-null. The menu may not exist yet, so shareMenuItem is null-checked.
        newsApi.getShareInfo(0, post.getId(), new SimpleCallback<ShareInfo>() {
            @Override
            public void onResult(NetResponse<ShareInfo> response) {
                if (!response.hasError()) {
                    ShareInfo info = response.getData();
                    post.setShareInfo(info);
                    if (shareMenuItem != null) {
                        shareMenuItem.setVisible(post.getShareInfo() != null);
                    }
                }
            }
        });
    }

    private void setupLayout() {
        RelativeLayout rootView = new RelativeLayout(this);
        // The inherited webView, progressBar and statusLayout fields are filled here from views
        // built in code.
        webView = new VideoEnabledWebView(this);
        rootView.addView(webView, new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        fullscreenContainer = new FrameLayout(this);
        // Stays invisible until the chrome client uses it as the video container. Being added
        // after the WebView, it draws above it.
        fullscreenContainer.setVisibility(View.INVISIBLE);
        rootView.addView(fullscreenContainer, new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The accent color is clipped from the left, so the bar fills left to right as progress
        // rises.
        ClipDrawable progress = new ClipDrawable(getResources().getDrawable(R.color.colorAccent), Gravity.LEFT,
                ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progress);
        // A 3 dp bar at the top of the layout, drawn above both earlier views.
        rootView.addView(progressBar, new RelativeLayout.LayoutParams(MATCH_PARENT, DensityUtil.dpToPx(this, 3)));
        statusLayout = new StatusLayout.Builder(this).build();
        statusLayout.setOnRetryListener(new StatusLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry reloads the page and also asks again for share info, since either may have
                // failed.
                webView.reload();
                loadShareInfo();
            }
        });
        setContentView(statusLayout.wrap(rootView, true));

    }

    private void showShare() {
        ShareInfo shareInfo = post.getShareInfo();
        if (shareInfo != null) {
            String title = shareInfo.getTitle();
            final String content = shareInfo.getContent();
            String image = shareInfo.getImage();
            final String url = shareInfo.getUrl();
            OnekeyShare shares = new OnekeyShare();
            shares.setTitle(title);
            shares.setText(content);
            // Without an image url, the launcher icon file is shared instead.
            if (TextUtils.isEmpty(image)) {
                shares.setImagePath(ThemeColors.launcherIconPath);
            } else {
                shares.setImageUrl(image);
            }
            shares.setUrl(url);
            shares.setTitleUrl(url);
            shares.setSiteUrl(url);
            shares.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
                @Override
                public void onShare(Platform platform, Platform.ShareParams params) {
                    String name = platform.getName();
                    // SinaWeibo gets the content with the url appended, and WechatMoments uses the
                    // content as its title. Other platforms keep the values set above.
                    if (SinaWeibo.NAME.equals(name)) {
                        params.setText(content + " " + url);
                    } else if (WechatMoments.NAME.equals(name)) {
                        params.setTitle(content);
                    }
                }
            });
            shares.show(this);
        }
    }

    @Override
    protected void setupToolbar(@NonNull Toolbar toolbar) {
        toolbar.setTitle("");
        super.setupToolbar(toolbar);
        // Toolbar taps go to onMenuItemClick, which handles only the share item.
        toolbar.setOnMenuItemClickListener(this);
    }

    @Override
    protected WebViewHelper createWebClient() {
        return new WebViewHelper(this, webView, statusLayout, progressBar) {
            @Override
            protected WebViewClient createWebViewClient() {
                WebViewClient client = super.createWebViewClient();
                // The extra behavior is added only when the helper returns a MultiWebViewClient;
                // otherwise the client is used unchanged.
                if (client instanceof MultiWebViewClient) {
                    MultiWebViewClient multiWebViewClient = (MultiWebViewClient) client;
                    multiWebViewClient.addClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            if (pendingThreadScroll) {
                                webView.loadUrl("javascript:if (window.ThreadScroll) ThreadScroll();");
                                pendingThreadScroll = false;
                            }
                            // Only on API level 22, and only for urls containing /show?tid=, the
                            // page's viewport meta is set to width=device-width.
                            if (url != null && url.contains("/show?tid=") && Build.VERSION.SDK_INT == 22) {
                                webView.loadUrl("javascript:(function(){if(!window.document)return;var arr=document.getElementsByTagName('meta');if(!arr||arr.length==0)return;for(var i=0;i<arr.length;i++){if(arr[i].getAttribute('name')=='viewport'){arr[i].setAttribute('content','width=device-width');break}}})();");
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean override = false;
                            // Photo and thread urls open new activities and return true, so this
                            // WebView does not navigate. Any other url falls back to the default
                            // WebViewClient decision.
                            if (PHOTOS_PATTERN.matcher(url).matches()) {
                                startActivity(GeneralWebViewActivity.createIntent(view.getContext(), null, url));
                                override = true;
                            } else {
                                Matcher matcher = THREAD_PATTERN.matcher(url);
                                if (matcher.matches()) {
                                    // A url ending in thread-123.html yields tid 123, which is
                                    // opened through the id-only createIntent.
                                    int tid = Integer.parseInt(matcher.group(1));
                                    startActivity(PostDetailActivity.createIntent(view.getContext(), tid));
                                    override = true;
                                } else {
                                    override = super.shouldOverrideUrlLoading(view, url);
                                }
                            }
                            return override;
                        }
                    });
                }
                return client;
            }

            @Override
            protected WebChromeClient createChromeClient() {
                WebChromeClient chromeClient = super.createChromeClient();
                if (chromeClient instanceof VideoEnabledWebChromeClient) {
                    // Kept in a field so onBackPressed can check fullscreen and leave it. The
                    // client is given the WebView, the fullscreen container and a loading view.
                    PostDetailActivity.this.chromeClient = (VideoEnabledWebChromeClient) chromeClient;
                    PostDetailActivity.this.chromeClient.setNonVideoView(webView);
                    PostDetailActivity.this.chromeClient.setVideoContainer(fullscreenContainer);
                    PostDetailActivity.this.chromeClient.setWebView((VideoEnabledWebView) webView);
                    PostDetailActivity.this.chromeClient.setLoadingView(getLayoutInflater().inflate(R.layout.view_loading_video, null));
                    PostDetailActivity.this.chromeClient.setFullscreenListener(new VideoEnabledWebChromeClient.FullscreenListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onFullscreenChanged(boolean fullscreen) {
                            // Entering fullscreen hides the app bar, adds the fullscreen and
                            // keep-screen-on flags, and sets low-profile system UI on API 14 and
                            // up. Leaving undoes each of these steps.
                            PostDetailActivity.this.getAppBarHelper().setAppBarVisible(!fullscreen);
                            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                            if (fullscreen) {
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                layoutParams.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                PostDetailActivity.this.getWindow().setAttributes(layoutParams);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    //noinspection all
                                    PostDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                }
                            } else {
                                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                                PostDetailActivity.this.getWindow().setAttributes(layoutParams);
                                if (android.os.Build.VERSION.SDK_INT >= 14) {
                                    //noinspection all
                                    PostDetailActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                }
                            }
                        }
                    });
                }
                return chromeClient;
            }
        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        String url = post.getUrl();
        // With no url, a path is built from the id, so id 42 gives
        // /club_news/content?report_id=42.
        loadUrl(TextUtils.isEmpty(url) ? ("/club_news/content" + "?report_id=" + post.getId()) : url);
    }

    /**
     * In fullscreen video, back leaves fullscreen. Otherwise the page finishes only when the
     * bridge did not handle back (page event or web history).
     */
    @Override
    public void onBackPressed() {
        if (null == chromeClient || !chromeClient.isFullscreen()) {
            //视频不是全屏，直接退出
            if (!webClient.goBack()) {
                finish();
                JPushReceiver.launchHomeIfNeeded(this);
            }
        } else if (null != chromeClient) {
            chromeClient.onHideCustomView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("param_post")) {
            post = (Post) intent.getSerializableExtra("param_post");
        }
        // A missing or null extra ends the activity before the layout or the API object is
        // created.
        if (post == null) {
            showToast("参数非法");
            finish();
            return;
        }
        newsApi = new NewsApi(this);
        setupLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item is hidden until loadShareInfo, started just below, gets share data.
        shareMenuItem = menu.add(R.string.general_share);
        shareMenuItem.setIcon(R.drawable.icon_share);
        shareMenuItem.setVisible(false);
        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        loadShareInfo();
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean result = false;
        // Identity check against the only item this activity adds.
        if (item == shareMenuItem) {
            showShare();
            result = true;
        }
        return result;
    }

}
