/*
 * Routes an ImageView's scale type and image changes to its PhotoViewAttacher, which keeps the
 * view in MATRIX mode and sets the image matrix itself. Each new image is refitted, and the tap
 * listener and scale methods pass straight to the attacher.
 */
package com.common.lib.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageView with zoom and tap handling through a {@link PhotoViewAttacher}.
 */
public class PhotoView extends ImageView {

	private PhotoViewAttacher attacher;

	public PhotoView(Context context) {
		super(context);
		attacher = new PhotoViewAttacher(this);
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// attacher is null while ImageView's constructor runs, so such calls take the plain path;
		// MATRIX also passes through because the attacher sets it on the view itself.
		if (attacher == null || scaleType == ScaleType.MATRIX) {
			super.setScaleType(scaleType);
		} else {
			attacher.setScaleType(scaleType);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (attacher != null) {
			// A new drawable has a new size, so the fit is computed again and any zoom is dropped.
			attacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (attacher != null) {
			attacher.update();
		}
	}

	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		// These delegate at once; the attacher exists once construction is complete.
		attacher.setOnPhotoTapListener(listener);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		attacher.setOnViewTapListener(listener);
	}

	public float getScale() {
		return attacher.getScale();
	}

	public float getMinimumScale() {
		return attacher.getMinimumScale();
	}

	public float getMediumScale() {
		return attacher.getMediumScale();
	}

	public float getMaximumScale() {
		return attacher.getMaximumScale();
	}

	public void setScale(float scale, boolean animate) {
		attacher.setScale(scale, animate);
	}
}
