package com.common.lib.net.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public abstract class BaseCacheRequest<T> extends Request<T> {

	private Map<String, String> headers;
	private Map<String, String> params;
	private long softTtl = 0L;
	private long ttl = 0L;
	private boolean cacheEnabled = false;

	public BaseCacheRequest(int method, String url, Response.ErrorListener listener) {
		super(method, url, listener);
	}

	public final void setSoftTtl(long softTtl) {
		this.softTtl = softTtl;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	/**
	 * Returns null when shouldCache() is false. Otherwise the entry from HttpHeaderParser is used as
	 * is, and only when that is null is a new one built from the response body with this request's lifetimes.
	 */
	protected com.android.volley.Cache.Entry parseCacheHeaders(NetworkResponse response) {
		if (shouldCache()) {
			com.android.volley.Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
			if (cacheEntry == null) {
				long 	now			= System.currentTimeMillis();
				
				cacheEntry			= new com.android.volley.Cache.Entry();
				cacheEntry.data		= response.data;
				cacheEntry.etag		= null;
				// softTtl is set from ttl and ttl from softTtl. For example, ttl 60000 and softTtl 30000
				// give now + 60000 and now + 30000. Both default to 0, which gives now.
				cacheEntry.softTtl	= now + this.ttl;
				cacheEntry.ttl		= now + this.softTtl;
				cacheEntry.serverDate	= 0;
			}
			return cacheEntry;
		}
		return null;
	}

	public final void setTtl(long ttl) {
		this.ttl = ttl;
	}

	public void setHeaders(Map<String, String> headers) {
		this.headers = headers;
	}

	public final void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public Map<String, String> getHeaders() {
		return this.headers;
	}

	public final boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

}
