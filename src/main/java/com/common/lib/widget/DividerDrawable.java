/*
 * Draws a solid horizontal line filling its bounds minus side insets converted from dp to pixels.
 */
package com.common.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * A line of the given colour resource across its bounds, inset on the left and right by the
 * given dp values.
 */
public class DividerDrawable extends Drawable {

	private final Paint paint = new Paint();
	private final float insetLeft;
	private final float insetRight;
	/**
	 * One pixel by default; a list decoration reads this to size the gap it reserves below each
	 * item.
	 */
	private int intrinsicHeight = 1;

	public DividerDrawable(Context context, float insetLeftDp, float insetRightDp, int lineColorRes) {
		// The insets are fixed in pixels here: 16dp at density 2 becomes 32px.
		float density = context.getResources().getDisplayMetrics().density;
		insetLeft = insetLeftDp * density;
		insetRight = insetRightDp * density;
		paint.setColor(ContextCompat.getColor(context, lineColorRes));
	}

	public void setIntrinsicHeight(int height) {
		intrinsicHeight = height;
	}

	@Override
	public int getIntrinsicHeight() {
		return intrinsicHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		// Fills the full height of the bounds, so the line is as thick as the bounds the caller
		// sets.
		canvas.drawRect(getBounds().left + insetLeft, getBounds().top, getBounds().right - insetRight,
				getBounds().bottom, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because alpha and colour filters can make the paint see-through.
		return PixelFormat.TRANSLUCENT;
	}
}
