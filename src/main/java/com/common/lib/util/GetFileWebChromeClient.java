/*
 * Passes a web page's file-upload request to the caller: each openFileChooser overload ignores the
 * accept-type and capture hints and forwards the upload callback to the single listener given at
 * construction, which answers the page through that callback.
 */
package com.common.lib.util;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/** WebChromeClient for acquiring file from device's storage (e.g. upload). */
@Keep
public class GetFileWebChromeClient extends WebChromeClient
{
	private FileChooserListener mListener;

	public GetFileWebChromeClient(FileChooserListener listener)
	{
		// Rejecting null here lets the three overloads call the listener without any check.
		if(listener == null)
			throw new IllegalArgumentException();
		mListener = listener;
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg)
	{
		mListener.onFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
	{
		mListener.onFileChooser(uploadMsg);
	}

	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
	{
		mListener.onFileChooser(uploadMsg);
	}

	public interface FileChooserListener
	{
		public void onFileChooser(ValueCallback<Uri> uploadMsg);
	}
}
