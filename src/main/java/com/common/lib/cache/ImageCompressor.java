/*
 * Checks whether an image file exceeds the configured byte, pixel or side thresholds. If it does,
 * compress decodes it with power-of-two subsampling, scales its longer side down to maxSide,
 * passes it through the EXIF rotation helper and writes it as a new uuid-named file. compressAll
 * runs compress over every list in a map and replaces each item in place. Each written file is
 * kept in tempFiles until clearTempFiles deletes it, so callers should call that once the copies
 * are no longer needed. A source that needs no compression, or that fails to decode or write, is
 * returned unchanged.
 */
package com.common.lib.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.common.lib.util.IoUtils;
import com.common.lib.util.MediaUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * desc   : 图片压缩工具<p>
 * 1) 不会改变原图宽高比<p>
 * 2) 压缩后的文件统一使用jpg扩展名
 */
public class ImageCompressor {
    /**
     * Matched against the lower-cased text after the last dot, so entries must be lower case.
     */
    private static final String[] SUPPORTED_EXTENSIONS = new String[]{"bmp", "jpg", "jpeg", "png"};

    /**
     * Never null after construction; when the caller passes a config, this is that same object.
     */
    private CompressConfig config;
    /**
     * Outputs of compress waiting to be deleted by clearTempFiles.
     */
    private ArrayList<File> tempFiles;

    public ImageCompressor() {
        this(null, null);
    }

    /**
     * @param config   压缩配置，为空时使用默认值
     * @param tempPath 临时文件路径，将以uuid为文件名，若不设置，则保存在原图所在目录
     */
    public ImageCompressor(CompressConfig config, File tempPath) {
        this.config = config != null ? config : new CompressConfig();

        // A tempPath that already exists as a regular file, or that mkdirs could not create, fails
        // the isDirectory check and throws.
        if (null != tempPath) {
            if (!tempPath.exists()) {
                tempPath.mkdirs();
            }
            if (!tempPath.isDirectory()) {
                throw new IllegalArgumentException("tempPath should be a directory");
            }
        }
        // The config is modified even when the caller supplied it: its tempPath is overwritten,
        // with null when no tempPath is given, so outputs then go beside each source.
        this.config.tempPath = tempPath;
        tempFiles = new ArrayList<>();
    }

    public static boolean isSupportedImage(File imageFile) {
        if (null != imageFile && imageFile.exists() && imageFile.isFile()) {
            String name = imageFile.getName();
            // 'photo.' and 'README' are rejected because there is no dot or nothing after it;
            // 'a.JPG' passes after lower-casing.
            int index = name.lastIndexOf(".");
            if (index < 0 || index == name.length() - 1) {
                return false;
            }
            String ext = name.substring(index + 1, name.length()).toLowerCase(Locale.getDefault());
            for (int i = 0; i < SUPPORTED_EXTENSIONS.length; i++) {
                if (ext.equals(SUPPORTED_EXTENSIONS[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each list is changed in place and the same map is returned. An item whose file needs no
     * compression still gets a new ImageItem wrapping the original file.
     */
    public HashMap<String, ArrayList<ImageStore.ImageItem>> compressAll(HashMap<String, ArrayList<ImageStore.ImageItem>> items) {
        if (items != null && !items.isEmpty()) {
            for (Map.Entry<String, ArrayList<ImageStore.ImageItem>> entry : items.entrySet()) {
                ArrayList<ImageStore.ImageItem> values = entry.getValue();
                for (int i = 0; i < values.size(); i++) {
                    File file = values.get(i).getFile();
                    File compressed = compress(file);
                    values.set(i, new ImageStore.ImageItem(compressed));
                }
            }
        }
        return items;
    }

    public void clearTempFiles() {
        if (!tempFiles.isEmpty()) {
            for (File file : tempFiles) {
                file.delete();
            }
            tempFiles.clear();
        }
    }

    public boolean needsCompression(File source) {
        if (isSupportedImage(source)) {
            // The cheapest test runs first: file length against maxFileSize, before any decoding.
            // A zero or negative threshold disables its check.
            if (config.maxFileSize > 0 && config.maxFileSize < source.length()) {
                return true;
            }
            if (config.maxPixels > 0 || config.maxWidth > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode reads the header into outWidth/outHeight without allocating
                // pixels. Unreadable files leave these non-positive, so no pixel rule fires.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(source.getAbsolutePath(), options);
                int width = options.outWidth;
                int height = options.outHeight;
                if (width > 0 && height > 0) {
                    if (config.maxPixels > 0 && config.maxPixels < width * height) {
                        return true;
                    }
                    // maxWidth is compared against both sides, so a 600x900 portrait also exceeds
                    // 800.
                    if (config.maxWidth > 0 && (config.maxWidth < width || config.maxWidth < height)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public File compress(File source) {
        //图片不满足压缩条件则直接返回
        if (!needsCompression(source)) {
            return source;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;

        int inkSize = Math.max(width, height);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config.bitmapConfig;

        // Only maxSide drives resizing. An image picked only for its byte size or pixel count,
        // with its long side within maxSide, is decoded full size and only re-encoded.
        boolean inscaled = config.maxSide > 0 && config.maxSide < inkSize;
        if (inscaled) {
            // Halves until the long side falls below twice maxSide, keeping width and height in
            // step. For maxSide 800 and a 4000x3000 image: 4000→2000→1000, sample size 4, expected
            // size 1000x750.
            int refSize = config.maxSide << 1;
            int sampleSize = 1;
            while (inkSize >= refSize) {
                inkSize = inkSize >> 1;
                sampleSize = sampleSize << 1;
                width = width >> 1;
                height = height >> 1;
            }
            options.inSampleSize = sampleSize;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (null == bitmap) {
            return source;
        }
        // Finishes the subsampled size exactly: in the example, 1000 > 800 gives scale 0.8 and an
        // 800x600 bitmap. The shifted width and height are used as the source region.
        if (inscaled && inkSize > config.maxSide) {
            float scale = (1.0f * config.maxSide) / inkSize;
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        // The name always ends in .jpg whatever compressFormat is. The directory is tempPath, or
        // the source's parent when it is null.
        final String name = UUID.randomUUID().toString() + ".jpg";
        File target = new File(null == config.tempPath ? source.getParentFile() : config.tempPath, name);
        bitmap = MediaUtils.rotateByExif(bitmap, source.getAbsolutePath());
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(target));
            bitmap.compress(config.compressFormat, config.quality, bos);
            bos.flush();
            // Recorded only after a successful flush, so clearTempFiles deletes only complete
            // outputs.
            tempFiles.add(target);
            return target;
        } catch (Exception e) {
            e.printStackTrace();
            // A partly written file is removed here: clearTempFiles does not know it.
            target.delete();
        } finally {
            IoUtils.closeQuietly(bos);
            // Runs on success and on failure alike, after the bytes have been written or the write
            // has failed.
            bitmap.recycle();
        }
        return source;
    }

    /**
     * desc   : 图片压缩配置
     */
    public static class CompressConfig {
        /**
         * Set only by the ImageCompressor constructor; null means outputs go into the source
         * file's directory.
         */
        private File tempPath;

        //文件大小阈值，超过则压缩
        public int maxFileSize = 500 * 1024;
        //图片像素阈值,超过则压缩
        public int maxPixels = 500 * 1024;
        //图片边长阈值,超过则压缩
        public int maxWidth = 800;
        //图片宽高长边阈值，长边大于该值时缩放至该边长
        public int maxSide = 800;
        //bitmap配置，默认为ARGB_8888
        public Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        //压缩格式，默认jpg
        public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        //质量 0-100
        public int quality = 75;
    }
}
