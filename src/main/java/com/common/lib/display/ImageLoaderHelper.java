package com.common.lib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.a.a.c.e;
import com.common.lib.util.FileUtils;
import com.common.lib.util.MediaUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Every method depends on init having run first. Before that imageLoader is null and any call
 * throws NullPointerException.
 */
public class ImageLoaderHelper {
    private static com.a.a.b.d_2 imageLoader;
    private static com.a.a.b.c_2 defaultOptions;
    private static com.a.a.b.f.a_2 defaultListener;

    public static long getCacheSize(Context context) {
        return FileUtils.getSize(e.a(context), true);
    }

    public static void clearMemoryCache() {
        imageLoader.b();
    }

    public static void attachScrollListener(RecyclerView recyclerView) {
        // false/true means loading pauses only on flings faster than the platform minimum fling
        // velocity, not on slow drags.
        recyclerView.addOnScrollListener(new PauseOnScrollListener(imageLoader, false, true,
                ViewConfiguration.get(recyclerView.getContext()).getScaledMinimumFlingVelocity()));
    }

    public static void init(com.a.a.b.d_2 loader, com.a.a.b.c_2 displayOptions) {
        imageLoader = loader;
        defaultOptions = displayOptions;
        defaultListener = new FirstDisplayListener();
    }

    public static void display(String imageUrl, ImageView imageView) {
        imageLoader.a(imageUrl, imageView, defaultOptions, defaultListener);
    }

    public static void displayScaled(String imageUrl, ImageView imageView, int radius) {
        displayWithScaling(imageUrl, imageView, radius, new ScalingListener(imageView));
    }

    /**
     * Same option chain as displayWithPlaceholderListener and displayWithScaling. Keep the three
     * in step when one changes.
     */
    public static void displayWithPlaceholder(String imageUrl, ImageView imageView, int radius) {
        com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2()
                .a(radius)
                .b(radius)
                .c(radius)
                .a(true)
                .b(true)
                .a();
        displayWithOptions(imageUrl, imageView, options);
    }

    public static void displayWithPlaceholderListener(String imageUrl, ImageView imageView, int radius, com.a.a.b.f.a_2 listener) {
        com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2()
                .a(radius)
                .b(radius)
                .c(radius)
                .a(true)
                .b(true)
                .a();
        displayWithOptionsAndListener(imageUrl, imageView, options, listener);
    }

    public static void displayWithScaling(String imageUrl, ImageView imageView, int radius, ScalingListener listener) {
        com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2()
                .a(radius)
                .b(radius)
                .c(radius)
                .a(true)
                .b(true)
                .a();
        imageLoader.a(imageUrl, imageView, options, listener);
    }

    /**
     * roundRadius goes to the displayer constructor. radius goes to the same three calls as the
     * other variants.
     */
    public static void displayStretched(String imageUrl, ImageView imageView, int roundRadius, int radius) {
        com.a.a.b.c_2 options = new com.a.a.b.c_2.a_2()
                .a(radius)
                .b(radius)
                .c(radius)
                .a(true)
                .b(true)
                .c(true)
                .a(new com.a.a.b.c.c_2(roundRadius))
                .a(com.a.a.b.a.d_2.EXACTLY_STRETCHED)
                .a();
        imageLoader.a(imageUrl, imageView, options, defaultListener);
    }

    public static void displayWithOptions(String imageUrl, ImageView imageView, com.a.a.b.c_2 options) {
        imageLoader.a(imageUrl, imageView, options, defaultListener);
    }

    public static void displayWithOptionsAndListener(String imageUrl, ImageView imageView, com.a.a.b.c_2 options, com.a.a.b.f.a_2 listener) {
        imageLoader.a(imageUrl, imageView, options, listener);
    }

    public static void displayWithListener(String imageUrl, ImageView imageView, com.a.a.b.f.a_2 listener) {
        imageLoader.a(imageUrl, imageView, defaultOptions, listener);
    }

    private static class FirstDisplayListener extends com.a.a.b.f.c_2 {
        /**
         * Static and never cleared, so it grows by one entry for each distinct URI and is searched
         * linearly. The call with 2000 runs only for the first successful load of a URI in the
         * process.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void a(String uri, View view, final Bitmap loadedBitmap) {
            if (loadedBitmap != null && !displayedUrls.contains(uri)) {
                com.a.a.b.c.b_2.a(view, 2000);
                displayedUrls.add(uri);
            }
        }
    }

    /**
     * Forwards every callback to delegate when it is set. The completion callback then also
     * rescales and rounds the bitmap itself.
     */
    public static class ScalingListener extends com.a.a.b.f.c_2 {
        private int roundRadius = 8;
        private com.a.a.b.f.a_2 delegate;

        public ScalingListener() {
        }

        public ScalingListener(ImageView imageView) {
            // Half the layout width. getLayoutParams() must be non-null at construction, and a
            // MATCH_PARENT or WRAP_CONTENT width gives a negative value.
            roundRadius = imageView.getLayoutParams().width / 2;
        }

        @Override
        public void a(String i, View v) {
            if (delegate != null) {
                delegate.a(i, v);
            }
        }

        @Override
        public void a(String i, View v, Bitmap b) {
            if (delegate != null) {
                delegate.a(i, v, b);
            }
            if (null != b) {
                if (v instanceof ImageView) {
                    ImageView imageView = (ImageView) v;
                    int w = imageView.getWidth();
                    int h = imageView.getHeight();

                    // Width and height are 0 before layout. The fallback layout params are
                    // negative for MATCH_PARENT and WRAP_CONTENT, which the next check catches.
                    if (w <= 0 || h <= 0) {
                        //获取不到宽高时取布局参数
                        w = imageView.getLayoutParams().width;
                        h = imageView.getLayoutParams().height;
                    }
                    // With no usable size, the bitmap is shown without scaling or rounded corners.
                    if (w <= 0 || h <= 0) {
                        // Only "file" URIs get EXIF rotation, and the whole URI string is passed
                        // as the path.
                        if (i.startsWith("file")) {
                            b = MediaUtils.rotateByExif(b, i);
                            if (null != b) {
                                imageView.setImageBitmap(b);
                            }
                        } else {
                            imageView.setImageBitmap(b);
                        }
                    } else {
                        if (i.startsWith("file")) {
                            b = MediaUtils.rotateByExif(b, i);
                        }
                        if (null != b) {
                            Bitmap tempBitmap;
                            //缩放bitmap，center-crop模式
                            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                                int padH = w - imageView.getPaddingLeft() - imageView.getPaddingRight();
                                int padV = h - imageView.getPaddingTop() - imageView.getPaddingBottom();

                                int bw = b.getWidth();
                                int bh = b.getHeight();

                                float ratio = 0.0f;
                                int left = 0, top = 0;
                                Matrix matrix = new Matrix();
                                // Compares aspect ratios by cross-multiplying. A wider bitmap is
                                // fitted to the height and cropped at the sides. Example: 400x200
                                // into 100x100 gives 400*100 > 100*200, ratio 0.5, a 200x100
                                // result, left = -50, and then a crop from x = 50.
                                if (bw * padV > padH * bh) {
                                    ratio = (1.0f * padV) / bh;
                                    left = Math.round((padH - bw * ratio) / 2.0f);
                                } else {
                                    ratio = (1.0f * padH) / bw;
                                    top = Math.round((padV - bh * ratio) / 2.0f);
                                }
                                matrix.setScale(ratio, ratio);
                                tempBitmap = Bitmap.createBitmap(b, 0, 0, bw, bh, matrix, true);
                                //剪裁
                                if (left != 0 || top != 0) {
                                    // left and top are 0 or negative here, so abs gives the crop
                                    // offset inside the scaled bitmap.
                                    tempBitmap = Bitmap.createBitmap(tempBitmap, Math.abs(left), Math.abs(top), padH, padV);
                                }
                            } else {
                                // Other scale types use the full view size, without subtracting
                                // padding.
                                tempBitmap = MediaUtils.scaleTo(b, w, h);
                            }

                            imageView.setImageBitmap(MediaUtils.roundCorners(tempBitmap, roundRadius));
                        }
                    }
                }
            }
        }

        @Override
        public void a(String i, View v, com.a.a.b.a.b_2 r) {
            if (delegate != null) {
                delegate.a(i, v, r);
            }
        }

        @Override
        public void b(String i, View v) {
            if (delegate != null) {
                delegate.b(i, v);
            }
        }
    }
}
