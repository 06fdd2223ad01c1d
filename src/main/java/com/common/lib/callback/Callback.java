/*
 * Receives a request's outcome: onSuccess after parsing, or onFailure with the error set.
 */
package com.common.lib.callback;

public interface Callback<T> {

	void onSuccess(NetResponse<T> response);

	void onFailure(NetResponse<T> response);

}
