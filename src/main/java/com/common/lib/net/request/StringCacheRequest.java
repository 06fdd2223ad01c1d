package com.common.lib.net.request;

import com.android.volley.i;
import com.android.volley.k;
import com.android.volley.n;
import com.android.volley.toolbox.d_2;

import java.io.UnsupportedEncodingException;

public class StringCacheRequest extends BaseCacheRequest {
	private n.b_2<String> listener;
	
	public StringCacheRequest(int method, String url, n.b_2<String> listener, n.a_2 errorListener) {
		super(method, url, errorListener);
		this.listener = listener;
	}

	@Override
	protected n<String> a(i response) {
		String str;
		try {
			str = new String(response.b, d_2.a(response.c));
		} catch (UnsupportedEncodingException e) {
			str = new    String(response.b);
		}catch (Exception encodingException) {
			return n.a(new k(encodingException));
		}
		return n.a(str, parseCacheHeaders(response));
	}

	@Override
	protected void b(Object response) {
		String str = (String) response;
		deliverString(str);
	}

	protected void deliverString(String response) {
		if (this.listener != null)
			this.listener.a(response);
	}

}
