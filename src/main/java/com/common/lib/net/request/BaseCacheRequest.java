package com.common.lib.net.request;

import com.android.volley.i;
import com.android.volley.l;
import com.android.volley.n;
import com.android.volley.toolbox.d_2;

import java.util.Map;

public abstract class BaseCacheRequest<T> extends l<T> {

	private Map<String, String> headers;
	private Map<String, String> params;
	private long softTtl = 0L;
	private long ttl = 0L;
	private boolean cacheEnabled = false;

	public BaseCacheRequest(int method, String url, n.a_2 listener) {
		super(method, url, listener);
	}

	public final void setSoftTtl(long softTtl) {
		this.softTtl = softTtl;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	protected Map<String, String> n() {
		return params;
	}

	/**
	 * Returns null when r() is false. Otherwise the entry from d_2.a is used as is, and only when
	 * that is null is a new one built from the response body with this request's lifetimes.
	 */
	protected com.android.volley.b_2.a_2 parseCacheHeaders(i response) {
		if (r()) {
			com.android.volley.b_2.a_2 cacheEntry = d_2.a(response);
			if (cacheEntry == null) {
				long 	now			= System.currentTimeMillis();
				
				cacheEntry			= new com.android.volley.b_2.a_2();
				cacheEntry.a		= response.b;
				cacheEntry.b		= null;
				// f is set from ttl and e from softTtl. For example, ttl 60000 and softTtl 30000
				// give now + 60000 and now + 30000. Both default to 0, which gives now.
				cacheEntry.f		= now + this.ttl;
				cacheEntry.e		= now + this.softTtl;
				cacheEntry.c		= 0;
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

	public final void setShouldCache(boolean shouldCache) {
		a(shouldCache);
	}

	public final void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public Map<String, String> i() {
		return this.headers;
	}

	public final boolean isCacheEnabled() {
		return this.cacheEnabled;
	}

}
