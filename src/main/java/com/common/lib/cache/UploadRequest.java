/*
 * Builds and sends a multipart/form-data POST on an AsyncTask. Text params are written first, then
 * each file part, optionally swapped for a compressed copy and streamed in 8 KB chunks with
 * per-file progress. Params and files are collected before execute and sent in insertion order.
 * The callback gets onStart, progress updates, then onSuccess with the body on HTTP 200 or
 * onFailure with the status code or -1. Temporary compressed files are cleared after every
 * attempt.
 */
package com.common.lib.cache;

import android.os.AsyncTask;

import com.common.lib.util.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件上传请求:multipart/form-data POST,在后台线程执行,回调在UI线程
 */
public class UploadRequest {

    public interface UploadCallback {
        void onStart();

        /**
         * @param errorCode HTTP状态码,连接或读写失败时为-1
         */
        void onFailure(int errorCode, String errorMsg);

        void onProgress(File file, int currentSize, int totalSize);

        void onSuccess(String body);

        void onCancel();
    }

    /**
     * Multipart bodies use CRLF between boundary lines, headers and content.
     */
    private static final String LINE_END = "\r\n";

    private String url;
    private UploadCallback callback;
    /**
     * LinkedHashMap keeps parts in the order added; adding an existing key replaces its value but
     * keeps its position.
     */
    private Map<String, String> params = new LinkedHashMap<String, String>();
    /**
     * Same ordering and replacement rule for file parts, keyed by form field name.
     */
    private Map<String, File> files = new LinkedHashMap<String, File>();
    /**
     * Both timeouts are in milliseconds: 15 s to connect, 30 s between reads.
     */
    private int connectTimeout = 15000;
    private int readTimeout = 30000;
    // 上传前压缩图片,为空时原样上传
    private ImageCompressor compressor;

    public UploadRequest(String url, UploadCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, File file) {
        files.put(key, file);
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * 上传前压缩图片
     *
     * @param config   压缩配置，为空时使用默认值
     * @param tempPath 压缩文件目录，为空时保存在原图所在目录
     */
    public void setCompress(ImageCompressor.CompressConfig config, File tempPath) {
        // Each call replaces any earlier compressor.
        compressor = new ImageCompressor(config, tempPath);
    }

    public void execute() {
        // Each call starts a new task, so a second call sends the whole request again with the
        // same parts.
        new UploadTask().execute();
    }

    private class UploadTask extends AsyncTask<Void, Object, String> {
        /**
         * Starts at -1 and keeps that value unless a response code is read.
         */
        private int errorCode = -1;
        private String errorMsg;

        @Override
        protected void onPreExecute() {
            callback.onStart();
        }

        @Override
        protected String doInBackground(Void... voids) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                // A random boundary: four dashes plus 32 hex digits of a UUID with its own dashes
                // removed.
                String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // A chunk length of 0 selects the default chunk size. The body is streamed without
                // a Content-Length, so sizes need not be known in advance.
                connection.setChunkedStreamingMode(0);
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

                OutputStream out = connection.getOutputStream();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // Each text part is a boundary line, a Content-Disposition header with the
                    // name, a blank line, the value and a CRLF.
                    write(out, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
                            + LINE_END + param.getValue() + LINE_END);
                }
                for (Map.Entry<String, File> item : files.entrySet()) {
                    // Compression runs per file on the background thread; the compressed file's
                    // name is the filename the server sees.
                    File file = compressor != null ? compressor.compress(item.getValue()) : item.getValue();
                    write(out, "--" + boundary + LINE_END
                            + "Content-Disposition: form-data; name=\"" + item.getKey() + "\"; filename=\""
                            + file.getName() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
                    int total = (int) file.length();
                    // Progress counts per file: current starts again at 0 for each file.
                    int current = 0;
                    InputStream fileIn = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = fileIn.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            current += count;
                            // Published once per chunk; onProgressUpdate unpacks the file, the
                            // bytes sent so far and the file size.
                            publishProgress(file, current, total);
                        }
                    } finally {
                        IoUtils.closeQuietly(fileIn);
                    }
                    // A CRLF ends the file content before the next boundary line.
                    write(out, LINE_END);
                }
                // The closing boundary carries two trailing dashes to end the body.
                write(out, "--" + boundary + "--" + LINE_END);
                // Closing the output finishes the chunked body before the response is read.
                out.close();

                errorCode = connection.getResponseCode();
                // Only 200 counts as success; e.g. 201 or 302 reaches onFailure with that code and
                // the status message.
                if (errorCode != HttpURLConnection.HTTP_OK) {
                    errorMsg = connection.getResponseMessage();
                    return null;
                }
                in = connection.getInputStream();
                return IoUtils.readString(in);
            } catch (Exception e) {
                // Reset to -1, so an exception thrown after a status was read still reports -1.
                errorCode = -1;
                errorMsg = e.toString();
                return null;
            } finally {
                IoUtils.closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
                // In finally, so temporary compressed files are removed on success and on failure
                // alike.
                if (compressor != null) {
                    compressor.clearTempFiles();
                }
            }
        }

        private void write(OutputStream out, String text) throws IOException {
            // UTF-8 encodes non-ASCII names and values in the part headers and text values.
            out.write(text.getBytes("UTF-8"));
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            callback.onProgress((File) values[0], (Integer) values[1], (Integer) values[2]);
        }

        @Override
        protected void onPostExecute(String body) {
            // The body is null on both failure paths above, and each of them sets errorCode and
            // errorMsg first.
            if (body != null) {
                callback.onSuccess(body);
            } else {
                callback.onFailure(errorCode, errorMsg);
            }
        }
    }
}
