/*
 * Moves a page's fullscreen video out of the web view and back. The web view calls
 * onShowCustomView with the video view, which is added to the video container while the non-video
 * view is hidden; onHideCustomView reverses this and releases the callback. The containers are set
 * beforehand through the setters; without a video container fullscreen is refused. The fullscreen
 * flag guards against a second show or a hide while not in fullscreen.
 */
package com.common.lib.widget;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Shows a page's fullscreen video: the video view goes into the video container, which becomes
 * visible while the page view is hidden, and the fullscreen listener is told. When the video
 * leaves fullscreen, the page comes back.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public static interface FullscreenListener {
		public void onFullscreenChanged(boolean fullscreen);
	}

	/**
	 * The page's own view, hidden while the video is in fullscreen.
	 */
	private View nonVideoView;
	private ViewGroup videoContainer;
	private VideoEnabledWebView webView;
	private View loadingView;
	private FullscreenListener fullscreenListener;

	/**
	 * The video view and its callback are kept only while in fullscreen and cleared when it ends.
	 */
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private boolean fullscreen;

	public void setNonVideoView(View nonVideoView) {
		this.nonVideoView = nonVideoView;
	}

	public void setVideoContainer(ViewGroup videoContainer) {
		this.videoContainer = videoContainer;
	}

	public void setWebView(VideoEnabledWebView webView) {
		this.webView = webView;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void setFullscreenListener(FullscreenListener listener) {
		fullscreenListener = listener;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// A refused request is ended at once through the callback so the page does not stay
		// waiting for fullscreen.
		if (videoContainer == null || fullscreen) {
			callback.onCustomViewHidden();
			return;
		}
		videoView = view;
		videoViewCallback = callback;
		fullscreen = true;
		if (nonVideoView != null) {
			// INVISIBLE keeps the page's layout in place, so it returns unchanged.
			nonVideoView.setVisibility(View.INVISIBLE);
		}
		videoContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		videoContainer.setVisibility(View.VISIBLE);
		if (fullscreenListener != null) {
			fullscreenListener.onFullscreenChanged(true);
		}
	}

	@Override
	public void onHideCustomView() {
		if (!fullscreen) {
			return;
		}
		fullscreen = false;
		videoContainer.setVisibility(View.INVISIBLE);
		// Removing the video view lets the container take a new one on the next fullscreen.
		videoContainer.removeView(videoView);
		if (nonVideoView != null) {
			nonVideoView.setVisibility(View.VISIBLE);
		}
		if (videoViewCallback != null) {
			// Tells the web view that the video has left fullscreen.
			videoViewCallback.onCustomViewHidden();
		}
		videoView = null;
		videoViewCallback = null;
		if (webView != null) {
			// Focus goes back to the web view so it takes input again after fullscreen.
			webView.requestFocus();
		}
		if (fullscreenListener != null) {
			fullscreenListener.onFullscreenChanged(false);
		}
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The framework's default is used when no loading view was set.
		return loadingView != null ? loadingView : super.getVideoLoadingProgressView();
	}
}
