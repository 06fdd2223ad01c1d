package com.common.lib.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Closeable;
import java.io.File;
import java.io.InputStream;

/**
 * Description: 自定义bitmap解码器，流解码失败时改用文件路径解码
 */
public class BitmapDecoder extends com.a.a.b.b.a_2 {

    public BitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    /**
     * When the stream decode yields null, decodes again from a file path built from
     * imageDecodingInfo.b(), using the same options.
     */
    @Override
    public Bitmap a(com.a.a.b.b.c_2 imageDecodingInfo) {
        Bitmap decodedBitmap = null;
        com.a.a.b.b.a_2.b_2 imageInfo;

        InputStream imageStream = b(imageDecodingInfo);
        try {
            imageInfo = a(imageStream, imageDecodingInfo);

            imageStream = b(imageStream, imageDecodingInfo);
            BitmapFactory.Options decodingOptions = a(imageInfo.a, imageDecodingInfo);
            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
            if (decodedBitmap == null) {
                decodedBitmap = BitmapFactory.decodeFile(new File(com.a.a.b.d.b_2.a_2.FILE.c(imageDecodingInfo.b())).getAbsolutePath(), decodingOptions);
            }
        } finally {
            // Runs whether or not either decode succeeds.
            com.a.a.c.b_2.a((Closeable) imageStream);
        }

        // A null result is logged and returned without the post-processing call.
        if (decodedBitmap == null) {
            com.a.a.c.c_2.d("Image can't be decoded [%s]", imageDecodingInfo.a());
        } else {
            decodedBitmap = a(decodedBitmap, imageDecodingInfo, imageInfo.b.a, imageInfo.b.b);
        }
        return decodedBitmap;
    }
}
