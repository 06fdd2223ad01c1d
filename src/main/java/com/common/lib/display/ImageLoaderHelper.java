/*
 * Static front end for one shared image loader. init stores the loader, the default display
 * options and a fade-in listener, and each display variant then hands a URL, view, options and
 * listener to that loader. Every method except getCacheSize dereferences the stored loader, so
 * init must run first. The placeholder variants build options that show one resource while
 * loading, for an empty URI and on failure, and that cache in memory and on disk. ScalingListener
 * rescales and rounds the loaded bitmap itself, while FirstDisplayListener fades in each URI only
 * on its first successful load.
 */
package com.common.lib.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.common.lib.util.FileUtils;
import com.common.lib.util.MediaUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderHelper {
    /**
     * Null until init, which replaces all three statics together.
     */
    private static ImageLoader imageLoader;
    private static DisplayImageOptions defaultOptions;
    private static ImageLoadingListener defaultListener;

    /**
     * Size of the cache directory StorageUtils picks for this context; works before init.
     */
    public static long getCacheSize(Context context) {
        return FileUtils.getSize(StorageUtils.getCacheDirectory(context), true);
    }

    public static void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public static void attachScrollListener(RecyclerView recyclerView) {
        // Pauses loading only while flinging faster than the system minimum fling velocity;
        // ordinary dragging keeps loading.
        recyclerView.addOnScrollListener(new PauseOnScrollListener(imageLoader, false, true,
                ViewConfiguration.get(recyclerView.getContext()).getScaledMinimumFlingVelocity()));
    }

    public static void init(ImageLoader loader, DisplayImageOptions displayOptions) {
        imageLoader = loader;
        defaultOptions = displayOptions;
        // A new listener object on each call, but its displayed-URL list is static, so URIs that
        // already faded in stay remembered across re-init.
        defaultListener = new FirstDisplayListener();
    }

    public static void display(String imageUrl, ImageView imageView) {
        imageLoader.displayImage(imageUrl, imageView, defaultOptions, defaultListener);
    }

    public static void displayScaled(String imageUrl, ImageView imageView, int placeholderResId) {
        // The radius is half the view's layout-param width, so 120 px wide gives 60. The view must
        // already have layout params.
        displayWithScaling(imageUrl, imageView, placeholderResId, new ScalingListener(imageView));
    }

    public static void displayWithPlaceholder(String imageUrl, ImageView imageView, int placeholderResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // Goes through the default listener, so the first load of each URI fades in.
        displayWithOptions(imageUrl, imageView, options);
    }

    public static void displayWithPlaceholderListener(String imageUrl, ImageView imageView, int placeholderResId, ImageLoadingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The caller's listener replaces the default one, so the first-load fade does not happen
        // here.
        displayWithOptionsAndListener(imageUrl, imageView, options, listener);
    }

    public static void displayWithScaling(String imageUrl, ImageView imageView, int placeholderResId, ScalingListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // The options set no displayer or scale type, because the ScalingListener redraws the
        // bitmap after loading. The default fade-in listener is not used.
        imageLoader.displayImage(imageUrl, imageView, options, listener);
    }

    /**
     * roundRadius goes to the displayer constructor. placeholderResId goes to the same three calls as the
     * other variants.
     */
    public static void displayStretched(String imageUrl, ImageView imageView, int roundRadius, int placeholderResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageForEmptyUri(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(roundRadius))
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
        // Unlike the other placeholder variants, the loader is told to honour EXIF orientation and
        // the displayer draws rounded corners. The default listener adds the first-load fade.
        imageLoader.displayImage(imageUrl, imageView, options, defaultListener);
    }

    public static void displayWithOptions(String imageUrl, ImageView imageView, DisplayImageOptions options) {
        imageLoader.displayImage(imageUrl, imageView, options, defaultListener);
    }

    public static void displayWithOptionsAndListener(String imageUrl, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        imageLoader.displayImage(imageUrl, imageView, options, listener);
    }

    public static void displayWithListener(String imageUrl, ImageView imageView, ImageLoadingListener listener) {
        // Keeps the default options but swaps the listener, which drops the fade-in.
        imageLoader.displayImage(imageUrl, imageView, defaultOptions, listener);
    }

    private static class FirstDisplayListener extends SimpleImageLoadingListener {
        /**
         * Shared by every instance. URIs are added and never removed, so each URI fades in at most
         * once per process.
         */
        static final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String uri, View view, final Bitmap loadedBitmap) {
            // Null bitmaps are not recorded, so a URI whose load failed can still fade in later.
            if (loadedBitmap != null && !displayedUrls.contains(uri)) {
                // A 2000 ms fade applied directly to the view after the loader has set the bitmap.
                FadeInBitmapDisplayer.animate(view, 2000);
                displayedUrls.add(uri);
            }
        }
    }

    /**
     * Forwards each callback to delegate when one is set. On completion it then replaces the
     * bitmap the loader displayed with a rotated, resized and rounded copy.
     */
    public static class ScalingListener extends SimpleImageLoadingListener {
        /**
         * Used by the no-argument constructor; the ImageView constructor overrides it.
         */
        private int roundRadius = 8;
        private ImageLoadingListener delegate;

        public ScalingListener() {
        }

        public ScalingListener(ImageView imageView) {
            roundRadius = imageView.getLayoutParams().width / 2;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingStarted(imageUri, view);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (delegate != null) {
                delegate.onLoadingComplete(imageUri, view, loadedImage);
            }
            if (null != loadedImage) {
                if (view instanceof ImageView) {
                    ImageView imageView = (ImageView) view;
                    int w = imageView.getWidth();
                    int h = imageView.getHeight();

                    if (w <= 0 || h <= 0) {
                        //获取不到宽高时取布局参数
                        w = imageView.getLayoutParams().width;
                        h = imageView.getLayoutParams().height;
                    }
                    // With still no positive size, as with non-pixel layout values, the bitmap is
                    // shown unscaled and unrounded.
                    if (w <= 0 || h <= 0) {
                        // Only URIs starting with file get EXIF rotation, and rotateByExif
                        // receives the full URI string.
                        if (imageUri.startsWith("file")) {
                            loadedImage = MediaUtils.rotateByExif(loadedImage, imageUri);
                            if (null != loadedImage) {
                                imageView.setImageBitmap(loadedImage);
                            }
                        } else {
                            imageView.setImageBitmap(loadedImage);
                        }
                    } else {
                        if (imageUri.startsWith("file")) {
                            loadedImage = MediaUtils.rotateByExif(loadedImage, imageUri);
                        }
                        // A null from the rotation helper leaves the loader's bitmap in place.
                        if (null != loadedImage) {
                            Bitmap tempBitmap;
                            //缩放bitmap，center-crop模式
                            if (imageView.getScaleType() == ImageView.ScaleType.CENTER_CROP) {
                                // The content area excludes padding, and the cropped result has
                                // this size.
                                int padH = w - imageView.getPaddingLeft() - imageView.getPaddingRight();
                                int padV = h - imageView.getPaddingTop() - imageView.getPaddingBottom();

                                int bw = loadedImage.getWidth();
                                int bh = loadedImage.getHeight();

                                float ratio = 0.0f;
                                int left = 0, top = 0;
                                Matrix matrix = new Matrix();
                                // Cross-multiplied aspect test: when the bitmap is relatively
                                // wider, height is matched and the extra width is cropped. Content
                                // 200x100 and bitmap 800x200 give 80000 > 40000, ratio 0.5, scaled
                                // 400x100, left -100, so the crop starts at x 100 and is 200 wide.
                                if (bw * padV > padH * bh) {
                                    ratio = (1.0f * padV) / bh;
                                    left = Math.round((padH - bw * ratio) / 2.0f);
                                } else {
                                    // Otherwise width is matched: content 200x100 and bitmap
                                    // 400x400 give ratio 0.5, scaled 200x200, top -50, so the crop
                                    // starts at y 50 and is 100 tall.
                                    ratio = (1.0f * padH) / bw;
                                    top = Math.round((padV - bh * ratio) / 2.0f);
                                }
                                matrix.setScale(ratio, ratio);
                                tempBitmap = Bitmap.createBitmap(loadedImage, 0, 0, bw, bh, matrix, true);
                                //剪裁
                                if (left != 0 || top != 0) {
                                    // The offsets are zero or negative, so abs gives the start of
                                    // the centred window.
                                    tempBitmap = Bitmap.createBitmap(tempBitmap, Math.abs(left), Math.abs(top), padH, padV);
                                }
                            } else {
                                // Other scale types are scaled to the full view size, padding
                                // included.
                                tempBitmap = MediaUtils.scaleTo(loadedImage, w, h);
                            }

                            imageView.setImageBitmap(MediaUtils.roundCorners(tempBitmap, roundRadius));
                        }
                    }
                }
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (delegate != null) {
                delegate.onLoadingFailed(imageUri, view, failReason);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            if (delegate != null) {
                delegate.onLoadingCancelled(imageUri, view);
            }
        }
    }
}
