/*
 * Exposes methods to page JavaScript and calls back into it. Annotated methods answer with a JSON
 * string {"async":false,"result":...}, and saveData, getData and deleteData share one private
 * preferences file named webdata. goBack asks the page whether it handles the back key, waits
 * briefly for isBacked to report, and otherwise steps WebView history back.
 */
package com.common.lib.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 前端页面通过 window.Android 访问的 JavaScript 接口。
 */
public class WebJsBridge {
	protected Activity activity;
	protected WebView webView;

	public WebJsBridge(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	protected String wrapResult(Object value) {
		// The value's string form is inserted as raw JSON, so true gives
		// {"async":false,"result":true}; strings go through the quoting overload below.
		return "{\"async\":false,\"result\":" + value + "}";
	}

	protected String operationResult;

	protected String wrapResult(String value) {
		// Quotes and escapes first, so getData for a missing key returns
		// {"async":false,"result":""}.
		return wrapResult((Object) JSONObject.quote(value));
	}

	/**
	 * volatile because isBacked writes it from the JavaScript bridge thread while goBack reads it
	 * on its caller's thread.
	 */
	protected volatile boolean backed;

	public void dispatchEvent(String... events) {
		StringBuilder builder = new StringBuilder();
		for (String event : events) {
			if (builder.length() > 0)
				builder.append(',');
			builder.append('"').append(event).append('"');
		}

		// Each event becomes a quoted literal: dispatchEvent("a", "b") runs
		// Android.event("a","b"); with none, Android.event().
		webView.loadUrl("javascript:if (window.Android && window.Android.event) Android.event("
				+ builder.toString() + ");");
	}

	public boolean goBack() {
		backed = false;
		dispatchEvent();

		try {
			// Blocks the calling thread 100 ms so a reply through isBacked can reach backed before
			// it is read.
			Thread.sleep(100); // thread sleep 100ms, wait for js response
		} catch (InterruptedException e) {
		}

		// History is used only if the page did not claim the key; false means neither happened.
		if (!backed && webView.canGoBack()) {
			webView.goBack();
			backed = true;
		}

		return backed;
	}

	/** 返回网络是否连接*/
	@JavascriptInterface
	public String checkNetworkStatus() {
		return wrapResult(NetworkUtil.isNetworkConnected(activity));
	}

	/** 关闭键盘*/
	@JavascriptInterface
	public String closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
		return wrapResult(true);
	}

	/** 删除本地数据*/
	@JavascriptInterface
	public String deleteData(String key) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("webdata", Context.MODE_PRIVATE).edit();
		editor.remove(key);
		editor.commit();
		return wrapResult(true);
	}

	/** 获得本地数据*/
	@JavascriptInterface
	public String getData(String key) {
		SharedPreferences sp = activity.getSharedPreferences("webdata", Context.MODE_PRIVATE);
		return wrapResult(sp.getString(key, ""));
	}

	/** 获取操作结果*/
	@JavascriptInterface
	public String getOperationResult() {
		// Returned as stored, without wrapResult.
		return operationResult;
	}

	/** 返回键是否已处理*/
	@JavascriptInterface
	public String isBacked(boolean b) {
		backed = b;
		return wrapResult(true);
	}

	/** 存储本地数据*/
	@JavascriptInterface
	public String saveData(String key, String value) {
		SharedPreferences.Editor editor = activity.getSharedPreferences("webdata", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
		return wrapResult(true);
	}
}
