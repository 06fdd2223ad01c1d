package com.common.lib.widget;

import android.content.Context;
import android.webkit.WebView;

/**
 * The web view whose HTML5 video a {@link VideoEnabledWebChromeClient} can show in fullscreen.
 */
public class VideoEnabledWebView extends WebView {

	public VideoEnabledWebView(Context context) {
		super(context);
	}
}
