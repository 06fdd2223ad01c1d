/*
 * Turns a response body into typed data. An exception thrown here is stored on the response and
 * reported through onFailure.
 */
package com.common.lib.callback;

import com.android.volley.ParseError;
import com.alratra.mc.android.net.ApiException;

public interface Parser<T> {

	/**
	 * 解析服务器返回的数据
	 * @throws ApiException
	 *             当内容数据解析成功之后,但是需要通知某些错误时抛出,通过
	 *             {@link Callback#onFailure(NetResponse)} ，
	 *             获取Callback中设置的error对象
	 */
	T parse(String body) throws ParseError,
			ApiException;
}
