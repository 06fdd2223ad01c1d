package com.common.lib.widget;

/**
 * Told by a page (e.g. a web view's client) when its state changes or its load fails.
 */
public interface PageStateListener {

	public void onPageStateChanged();

	public void onPageError(String description);
}
