/*
 * Sends both success and failure to one onResult, where hasError tells them apart. It also carries
 * a key-value map of extras the caller can attach.
 */
package com.common.lib.callback;

import java.util.HashMap;

public abstract class SimpleCallback<T> implements Callback<T> {
	private HashMap<String, Object> extras = new HashMap<String, Object>();

	public Object getExtra(String key) {
		return extras.get(key);
	}

	@Override
	public void onSuccess(NetResponse<T> response) {
		onResult(response);
	}

	public void putExtra(String key, Object val) {
		this.extras.put(key, val);
	}

	@Override
	public void onFailure(NetResponse<T> response) {
		onResult(response);
	}

	abstract public void onResult(NetResponse<T> response);
}
