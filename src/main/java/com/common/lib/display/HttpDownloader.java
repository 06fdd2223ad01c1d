/*
 * Image downloader whose HTTP connections come from the base class, with one header added on some
 * Android versions.
 */
package com.common.lib.display;

import android.content.Context;
import android.os.Build;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

public class HttpDownloader extends BaseImageDownloader {

    public HttpDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String imageUri, Object extra) throws IOException {
        HttpURLConnection conn = super.createConnection(imageUri, extra);
        // Applies to API levels 14 through 17 only. Connection: close stops the connection from
        // being reused for later requests.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            conn.setRequestProperty("Connection", "close");
        }
        return conn;
    }
}
