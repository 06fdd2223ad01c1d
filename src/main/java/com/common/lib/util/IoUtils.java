/*
 * Stream helpers: close without throwing, and read a whole stream into a UTF-8 string.
 */
package com.common.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/**
 * 流工具
 */
public class IoUtils {

    /**
     * 关闭流,忽略null与关闭时的异常
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 读出流的全部内容(UTF-8),不关闭流
     */
    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // read returns -1 only at end of stream; a short read just copies fewer bytes.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        // Decoding the whole buffer at once keeps multi-byte characters split across reads intact.
        return out.toString("UTF-8");
    }
}
