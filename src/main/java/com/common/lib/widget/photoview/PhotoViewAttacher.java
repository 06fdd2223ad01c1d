/*
 * Zooms and pans an image inside an ImageView through three matrices: baseMatrix fits the drawable
 * to the view, suppMatrix holds the user's zoom and pan, and drawMatrix is their product set on
 * the view. Each gesture or scale change edits suppMatrix and then calls apply, which corrects the
 * pan so the image stays in view and sets drawMatrix. update recomputes the fit and clears the
 * user's changes; it runs when the scale type, the drawable or the view size changes. Touch goes
 * first to the pinch detector, then to the scroll and tap detector.
 */
package com.common.lib.widget.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Gives an ImageView zoom and tap handling: the image is fitted to the view by the requested
 * scale type, then scaled (pinch or {@link #setScale}) between the minimum and maximum scale and
 * dragged within its bounds while zoomed. A single tap on the image goes to the
 * {@link OnPhotoTapListener}, a tap beside it to the {@link OnViewTapListener}.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public static interface OnPhotoTapListener {
		/** x and y are fractions (0..1) of the displayed image's width and height. */
		public void onPhotoTap(View view, float x, float y);
	}

	public static interface OnViewTapListener {
		/** x and y are in view pixels. */
		public void onViewTap(View view, float x, float y);
	}

	/**
	 * Scales are relative to the fitted image: 1 is the fit, 3 is three times it.
	 */
	private static final float MINIMUM_SCALE = 1.0F;
	private static final float MEDIUM_SCALE = 1.75F;
	private static final float MAXIMUM_SCALE = 3.0F;

	private final ImageView imageView;
	/**
	 * Fit of drawable to view, rebuilt only by update.
	 */
	private final Matrix baseMatrix = new Matrix();
	/**
	 * User zoom and pan on top of the fit; getScale reads its scale.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * baseMatrix then suppMatrix, the matrix set on the view.
	 */
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array for reading matrix values.
	 */
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
	private OnPhotoTapListener photoTapListener;
	private OnViewTapListener viewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		// MATRIX mode makes the view draw with the matrix set here instead of its own scaling.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Scroll distances are the finger's motion reversed, so they are negated to move
				// the image with the finger.
				suppMatrix.postTranslate(-distanceX, -distanceY);
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				onTap(e.getX(), e.getY());
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The target is clamped before the factor is taken: at scale 2.8 a pinch factor of
				// 1.2 asks for 3.36, clamped to 3.0, so the applied factor is 3.0 / 2.8, about
				// 1.07.
				float target = Math.max(MINIMUM_SCALE, Math.min(MAXIMUM_SCALE, getScale() * detector.getScaleFactor()));
				float factor = target / getScale();
				suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		// MATRIX is refused because the view itself must stay in MATRIX mode; an unchanged type
		// keeps the current zoom.
		if (scaleType != ImageView.ScaleType.MATRIX && scaleType != this.scaleType) {
			this.scaleType = scaleType;
			update();
		}
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		viewTapListener = listener;
	}

	public float getScale() {
		suppMatrix.getValues(values);
		// Zoom is always uniform, so the x scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	public float getMinimumScale() {
		return MINIMUM_SCALE;
	}

	public float getMediumScale() {
		return MEDIUM_SCALE;
	}

	public float getMaximumScale() {
		return MAXIMUM_SCALE;
	}

	/** Scales about the view's centre, at once or animated. */
	public void setScale(final float scale, boolean animate) {
		final float focusX = imageView.getWidth() / 2f;
		final float focusY = imageView.getHeight() / 2f;
		if (!animate) {
			scaleTo(scale, focusX, focusY);
			return;
		}
		// Animates from the current scale; each frame rescales to the frame's value.
		ValueAnimator animator = ValueAnimator.ofFloat(getScale(), scale);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scaleTo((Float) animation.getAnimatedValue(), focusX, focusY);
			}
		});
		animator.start();
	}

	private void scaleTo(float scale, float focusX, float focusY) {
		// The factor is relative: from 1.75 to 3.0 it is about 1.71, which brings the total to
		// 3.0.
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		apply();
	}

	/** Fits a new drawable or view size afresh, at the minimum scale. */
	public void update() {
		Drawable drawable = imageView.getDrawable();
		// The fit uses the space inside the padding.
		float viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		float viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		baseMatrix.reset();
		suppMatrix.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float drawableWidth = drawable.getIntrinsicWidth();
			float drawableHeight = drawable.getIntrinsicHeight();
			// Fit example: a 500x500 image in a 1000x800 view gets min(2, 1.6) = 1.6 and is
			// shifted 100px right to centre its 800px width; FIT_CENTER and any other type except
			// CENTER_INSIDE get this fit.
			float scale = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
			if (scaleType == ImageView.ScaleType.CENTER_INSIDE) {
				// CENTER_INSIDE never enlarges: a small image keeps its own size and is centred.
				scale = Math.min(1.0F, scale);
			}
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - drawableWidth * scale) / 2f, (viewHeight - drawableHeight * scale) / 2f);
		}
		// Applies even with no usable drawable, so the view shows it unscaled.
		apply();
	}

	private RectF getDisplayRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Maps the drawable's own bounds to where it appears in the view.
		drawMatrix.mapRect(rect);
		return rect;
	}

	/** Keeps the image within the view: centred where it is smaller, edge to edge where larger. */
	private void apply() {
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		RectF rect = getDisplayRect();
		if (rect != null) {
			float dx = bound(rect.left, rect.right, imageView.getWidth());
			float dy = bound(rect.top, rect.bottom, imageView.getHeight());
			// The correction goes into suppMatrix so it holds for later gestures, and drawMatrix
			// is rebuilt with it.
			suppMatrix.postTranslate(dx, dy);
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float bound(float start, float end, float size) {
		// A smaller side is centred: a 600px wide image with its left at 100 in a 1000px view
		// moves by 200 - 100 = 100.
		if (end - start <= size) {
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0) {
			// A larger side with a gap at its start is pulled back to 0.
			return -start;
		}
		// A larger side with a gap at its end is pushed out to the far edge; otherwise no move.
		return end < size ? size - end : 0;
	}

	private void onTap(float x, float y) {
		RectF rect = getDisplayRect();
		if (rect != null && rect.contains(x, y)) {
			if (photoTapListener != null) {
				// Example: a tap 150px from the left of a 600px wide displayed image reports x =
				// 0.25.
				photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
			}
		} else if (viewTapListener != null) {
			viewTapListener.onViewTap(imageView, x, y);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// While zoomed the image takes the drag; at the minimum scale a pager may page.
			ViewParent parent = v.getParent();
			if (parent != null) {
				// Asked again at each ACTION_DOWN, using the scale at the start of the gesture.
				parent.requestDisallowInterceptTouchEvent(getScale() > MINIMUM_SCALE);
			}
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Every event is consumed so the detectors see the whole gesture.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Only a change of size refits; a move at the same size keeps the zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}
}
