package com.common.lib.cache;

import android.os.AsyncTask;

import com.common.lib.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 保存图片:把图片地址(http或file://)的内容写入目标文件,进度为百分比
 */
public class ImageSaveTask extends AsyncTask<String, Integer, Boolean> {

    public interface SaveCallback {
        void onSaving();

        void onProgress(int progress);

        void onSuccess();

        void onError();

        void onCancel();
    }

    private File target;
    private SaveCallback callback;

    public ImageSaveTask(File target, SaveCallback callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onSaving();
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        InputStream in = null;
        OutputStream out = null;
        try {
            long total;
            if (urls[0].startsWith("file://")) {
                File source = new File(urls[0].substring("file://".length()));
                total = source.length();
                in = new FileInputStream(source);
            } else {
                URLConnection connection = new URL(urls[0]).openConnection();
                // getContentLength returns -1 when the server gives no length; progress is then
                // not published.
                total = connection.getContentLength();
                in = connection.getInputStream();
            }
            // Creates any missing parent directories; a failure here shows up when the output
            // stream is opened.
            target.getParentFile().mkdirs();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long saved = 0;
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked once per 8 KB chunk. Returning false here is followed by onCancelled
                // rather than onPostExecute.
                if (isCancelled()) {
                    return false;
                }
                out.write(buffer, 0, count);
                saved += count;
                if (total > 0) {
                    // Example: 3 MB saved of 12 MB gives 25. The product is computed in long, so
                    // large files do not overflow.
                    publishProgress((int) (saved * 100 / total));
                }
            }
            return true;
        } catch (Exception e) {
            // Any failure, network or file, becomes false, and onPostExecute then deletes the
            // partial target.
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        if (saved) {
            callback.onSuccess();
        } else {
            target.delete();
            callback.onError();
        }
    }

    @Override
    protected void onCancelled() {
        target.delete();
        callback.onCancel();
    }
}
