/*
 * Image decoder for the image loader library that follows the base decoder's steps: read size and
 * EXIF rotation, reset the stream, decode with prepared options, then apply exact scaling and
 * orientation. When the stream decode fails, it retries by reading the URI as a local file path.
 */
package com.common.lib.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: 自定义bitmap解码器，流解码失败时改用文件路径解码
 */
public class BitmapDecoder extends BaseImageDecoder {

    public BitmapDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    /**
     * When the stream decode yields null, decodes again from a file path built from
     * imageDecodingInfo.getImageUri(), using the same options.
     */
    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap decodedBitmap = null;
        ImageFileInfo imageInfo;

        InputStream imageStream = getImageStream(imageDecodingInfo);
        try {
            imageInfo = defineImageSizeAndRotation(imageStream, imageDecodingInfo);

            // The size probe consumed the stream, so it is reset or reopened before the real
            // decode. The returned stream replaces the variable so the finally block closes that
            // one.
            imageStream = resetStream(imageStream, imageDecodingInfo);
            BitmapFactory.Options decodingOptions = prepareDecodingOptions(imageInfo.imageSize, imageDecodingInfo);
            decodedBitmap = BitmapFactory.decodeStream(imageStream, null, decodingOptions);
            if (decodedBitmap == null) {
                // The file scheme prefix is cropped from the URI to form the path. The same
                // options keep the sample size chosen from the probed size.
                decodedBitmap = BitmapFactory.decodeFile(new File(ImageDownloader.Scheme.FILE.crop(imageDecodingInfo.getImageUri())).getAbsolutePath(), decodingOptions);
            }
        } finally {
            IoUtils.closeSilently(imageStream);
        }

        if (decodedBitmap == null) {
            // A null result from both attempts is logged under the image key and returned as null.
            L.e("Image can't be decoded [%s]", imageDecodingInfo.getImageKey());
        } else {
            decodedBitmap = considerExactScaleAndOrientatiton(decodedBitmap, imageDecodingInfo, imageInfo.exif.rotation, imageInfo.exif.flipHorizontal);
        }
        return decodedBitmap;
    }
}
