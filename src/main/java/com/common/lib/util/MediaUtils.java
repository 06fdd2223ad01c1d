/*
 * Bitmap helpers (EXIF rotation, scaling, rounded corners, drawable to bitmap) and media store
 * helpers (scanning a file, resolving a picked image Uri to a path). Bitmap helpers return the
 * input itself when there is nothing to do, otherwise a new bitmap, and they never recycle the
 * input.
 */
package com.common.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片与媒体库工具
 */
public class MediaUtils {

    /**
     * 按图片文件的EXIF方向旋转bitmap,路径可带"file://"前缀;无需旋转或读取失败时返回原bitmap
     */
    public static Bitmap rotateByExif(Bitmap bitmap, String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                // Normal, flipped and transposed orientations are all left as they are.
                return bitmap;
            }
        } catch (Exception e) {
            // A missing or unreadable file, or a path ExifInterface rejects, leaves the bitmap
            // unrotated.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotated bitmap swaps width and height for 90 and 270 degrees; filtering smooths the
        // resampling.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        // Width and height are exact, so the aspect ratio is not preserved.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 圆角bitmap,半径不大于0时返回原bitmap
     */
    public static Bitmap roundCorners(Bitmap bitmap, int radius) {
        if (radius <= 0) {
            return bitmap;
        }
        // ARGB_8888 lets the corners outside the rounded rect stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The shader paints the source pixels, and the round rect outline cuts them to shape.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * 通知媒体库扫描文件,使其出现在相册中
     */
    public static void scanFile(Context context, String path) {
        // Null MIME types let the scanner infer the type; no completion callback is given.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /**
     * 相册返回的Uri对应的文件路径,查不到时为null
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Reads the DATA column from the content provider; a provider that does not supply it
        // yields a null cursor, no row, or an exception from getColumnIndexOrThrow.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the drawable's own bitmap, not a copy, so changes to it show in the
            // drawable.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, and createBitmap rejects sizes below
        // 1, so each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
