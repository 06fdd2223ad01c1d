/*
 * Draws an on/off switch entirely in onDraw: a rounded track in the on or off color, and a square
 * knob inset by a gap. The knob sits right when on and left when off, and the label 开 or 关 fills
 * the free part of the track. Touches are consumed, and lifting the finger toggles the state
 * through performClick, which notifies the listener. setOpen changes the state without notifying.
 * The style setters only store a value and request a redraw.
 */
package com.alratra.mc.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：点按切换开、关
 */
public class SlideButton extends View {

    public interface OnSlideListener {
        void onSlide(boolean isOpen);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private boolean open;
    /** true 为方角，false 为圆角 */
    private boolean squareType;
    /**
     * Default on color; no setter changes it.
     */
    private int onColor = 0xFF4CD964;
    private int offColor = Color.GRAY;
    private int btnColor = Color.WHITE;
    private int textColor = Color.GRAY;
    private OnSlideListener onSlideListener;

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Marks the view clickable; onTouchEvent below still does its own handling.
        setClickable(true);
    }

    public void setBtnType(boolean squareType) {
        this.squareType = squareType;
        invalidate();
    }

    public void setBtnColor(int color) {
        btnColor = color;
        invalidate();
    }

    public void setOffColor(int color) {
        offColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        onSlideListener = listener;
    }

    /** 设置状态，不回调 */
    public void setOpen(boolean open) {
        this.open = open;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // super.performClick runs any OnClickListener before the state is toggled.
        super.performClick();
        if (isEnabled()) {
            open = !open;
            invalidate();
            if (onSlideListener != null) {
                onSlideListener.onSlide(open);
            }
        }
        // Returns true even when disabled, so the click counts as handled.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles. Returning true for every event keeps the rest of the gesture
        // coming here, even when the view is disabled.
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled()) {
            performClick();
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is 52x30 dp. resolveSize uses it for wrap_content and gives way to an exact
        // or smaller AT_MOST spec.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Corner radius is h/8 for the square style and h/2 for a full pill; a height of 30 px
        // gives 3.75 or 15.
        float corner = squareType ? h / 8F : h / 2F;
        paint.setAlpha(255);
        paint.setColor(open ? onColor : offColor);
        // Only the track is dimmed when disabled: the later setColor calls take their alpha from
        // the color, so the knob and text stay opaque.
        if (!isEnabled()) {
            paint.setAlpha(128);
        }
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, corner, corner, paint);

        // For h = 30 px the gap is 2 and the knob a 26 px square.
        float gap = h / 15F;
        float knob = h - gap * 2;
        // When off, left is the gap (2). When on with w = 52, left is 52 - 2 - 26 = 24.
        float left = open ? w - gap - knob : gap;
        paint.setColor(btnColor);
        rect.set(left, gap, left + knob, gap + knob);
        // The knob's radius shrinks by the gap, so its curve follows the track's inner edge.
        canvas.drawRoundRect(rect, corner - gap, corner - gap, paint);

        paint.setColor(open ? btnColor : textColor);
        paint.setTextSize(h * 0.4F);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the label in the part of the track the knob leaves free. With w 52 and knob 26,
        // the label sits at 13 when on and at 39 when off.
        float textX = open ? (w - knob) / 2F : w - (w - knob) / 2F;
        // Subtracting the average of descent and ascent centres the glyphs vertically on h/2.
        canvas.drawText(open ? "开" : "关", textX, h / 2F - (paint.descent() + paint.ascent()) / 2F, paint);
    }
}
