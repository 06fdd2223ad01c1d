/*
 * Volley request that decodes the response body as a string in the charset named by the response
 * headers, delivers it to an optional listener, and caches it under the base class's cache-entry
 * rules.
 */
package com.common.lib.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

public class StringCacheRequest extends BaseCacheRequest {
	private Response.Listener<String> listener;
	
	public StringCacheRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String str;
		try {
			// An unsupported charset name falls back to the platform default charset, while any
			// other exception fails the request with a ParseError.
			str = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			str = new    String(response.data);
		}catch (Exception encodingException) {
			return Response.error(new ParseError(encodingException));
		}
		return Response.success(str, parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(Object response) {
		deliverString((String) response);
	}

	protected void deliverString(String response) {
		if (this.listener != null)
			this.listener.onResponse(response);
	}

}
