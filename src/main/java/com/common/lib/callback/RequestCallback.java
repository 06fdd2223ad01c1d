/*
 * Hooks around a request's life, given the request and, at finish, its response.
 */
package com.common.lib.callback;

public interface RequestCallback {

    void onStart(NetRequest<?> request);

	void onFinish(NetRequest<?> request, NetResponse<?> response);
}
