/*
 * Fans each WebView callback out to several WebViewClients. Every callback clears handler.handled,
 * runs handler first, then passes the same arguments to each added client in insertion order
 * unless the flag was set. Callbacks that return a value stop at the first answer: a non-null
 * intercepted response or a true override. The handler and its flag are shared by all callbacks,
 * which is why each one resets the flag before use.
 */
package com.common.lib.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

public class MultiWebViewClient extends WebViewClient {
	/**
	 * This class offers no removal, and a client added twice runs twice.
	 */
	protected ArrayList<WebViewClient> clients = new ArrayList<WebViewClient>();

	public void addClient(@NonNull WebViewClient client) {
		clients.add(client);
	}

	/**
	 * Protected, so a subclass can assign a HandledWebViewClient whose overrides set handled to
	 * true and keep the clients from running.
	 */
	protected HandledWebViewClient handler = new HandledWebViewClient();

	public static class HandledWebViewClient extends WebViewClient {
		protected boolean handled;
	}

	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		// Reset first so a flag left set by an earlier callback cannot suppress this one.
		handler.handled = false;
		handler.doUpdateVisitedHistory(view, url, isReload);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.doUpdateVisitedHistory(view, url, isReload);
			}
		}
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		handler.handled = false;
		handler.onLoadResource(view, url);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onLoadResource(view, url);
			}
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		handler.handled = false;
		handler.onPageFinished(view, url);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onPageFinished(view, url);
			}
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		handler.handled = false;
		handler.onPageStarted(view, url, favicon);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onPageStarted(view, url, favicon);
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		handler.handled = false;
		handler.onReceivedError(view, errorCode, description, failingUrl);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onReceivedError(view, errorCode, description, failingUrl);
			}
		}
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		// The parameter named handler shadows the field, so the field is reached through
		// this.handler while the plain name is the HttpAuthHandler passed on to each client.
		this.handler.handled = false;
		this.handler.onReceivedHttpAuthRequest(view, handler, host, realm);

		if (!this.handler.handled) {
			for (WebViewClient client : clients) {
				client.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		this.handler.handled = false;
		this.handler.onReceivedSslError(view, handler, error);

		if (!this.handler.handled) {
			for (WebViewClient client : clients) {
				client.onReceivedSslError(view, handler, error);
			}
		}
	}

	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		handler.handled = false;
		handler.onScaleChanged(view, oldScale, newScale);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onScaleChanged(view, oldScale, newScale);
			}
		}
	}

	@Override
	public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		handler.handled = false;
		handler.onUnhandledKeyEvent(view, event);

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				client.onUnhandledKeyEvent(view, event);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		WebResourceResponse ret = null;

		// Below Honeycomb nothing is consulted and null is returned, letting the WebView load the
		// request itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			handler.handled = false;
			ret = handler.shouldInterceptRequest(view, url);

			// A response from handler is returned at once, before the handled flag is looked at.
			if (ret != null) {
				return ret;
			}

			if (!handler.handled) {
				for (WebViewClient client : clients) {
					ret = client.shouldInterceptRequest(view, url);

					// The first client with a response wins: with clients A, B, C where B answers,
					// C is never asked.
					if (ret != null) {
						return ret;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		handler.handled = false;

		// true from the handler ends the call immediately; only false leads on to the flag check
		// and the clients.
		if (handler.shouldOverrideKeyEvent(view, event)) {
			return true;
		}

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				if (client.shouldOverrideKeyEvent(view, event)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		handler.handled = false;

		if (handler.shouldOverrideUrlLoading(view, url)) {
			return true;
		}

		if (!handler.handled) {
			for (WebViewClient client : clients) {
				if (client.shouldOverrideUrlLoading(view, url)) {
					return true;
				}
			}
		}

		// false lets the WebView load the URL itself, since neither the handler nor any client
		// claimed it.
		return false;
	}
}
