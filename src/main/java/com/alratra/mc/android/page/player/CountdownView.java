/*
 * TextView that draws a days-plus-HH:MM:SS countdown to an end time. Each changed digit slides
 * down out of its box while the new value slides in from above. setEndTime stores the target and
 * posts initLayout, which sizes the digit boxes from the font and view height and starts a
 * one-second Timer; the Timer's ticks are posted back to the view's thread to run
 * refreshCountdown. refreshCountdown splits the remaining time into days and six digit characters
 * and animates any digits that changed. On reaching zero it stops the timer and posts the end
 * callback.
 */
package com.alratra.mc.android.page.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class CountdownView extends TextView {
    private Timer tickTimer;
    private TimerTask tickTask;
    private Runnable endRunnable;
    private long remainingMillis;
    private long endTimeMillis;
    private int days;

    private Paint labelPaint;
    private Paint flipPaint;

    private float baselineY;
    private float boxTop;
    private float boxHeight;
    private float digitSpacing;
    private float digitWidth;
    private float flipHeight;
    /**
     * Current downward slide of changing digits, which runs from 0 to flipHeight during the
     * animation.
     */
    private float animOffset;

    /**
     * Six digits in HH MM SS order. targetChars holds the newest values and shownChars the ones
     * shown before the current change. shownChars start as spaces, so the first refresh slides
     * every digit in.
     */
    private char[] targetChars;
    private char[] shownChars;
    private ValueAnimator flipAnimator;

    /**
     * Timer callbacks run on a background thread, so each tick posts this to the view's thread
     * before state or views are touched.
     */
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCountdown();
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so getPaint already carries the text size from the layout attributes,
        // and the label paint uses 90% of it.
        initPaints();
    }

    // 数字变化时，旧数字随动画向下移出，新数字从上方移入
    private float drawDigits(Canvas canvas, int index, int limit, float startX) {
        // At progress 0.5, a changed digit's old value and box sit flipHeight/2 below rest and the
        // new ones flipHeight/2 above. Unchanged digits stay at rest. Returns the x after the last
        // digit.
        for (int i = index; i < index + limit; i++) {
            boolean flipped = targetChars[i] != shownChars[i];
            if (flipped) {
                canvas.drawText(shownChars, i, 1, startX, baselineY + animOffset, getPaint());
                canvas.drawRect(startX - digitWidth / 2, boxTop + animOffset,
                        startX + digitWidth / 2, boxTop + boxHeight + animOffset,
                        flipPaint);
            }
            canvas.drawText(targetChars, i, 1, startX,
                    baselineY + (flipped ? animOffset - flipHeight : 0), getPaint());
            canvas.drawRect(startX - digitWidth / 2,
                    boxTop + (flipped ? animOffset - flipHeight : 0),
                    startX + digitWidth / 2,
                    boxTop + boxHeight + (flipped ? animOffset - flipHeight : 0),
                    flipPaint);
            startX += digitSpacing;
        }
        return startX;
    }

    private String padTwoDigits(int num) {
        // Hours, minutes and seconds stay below 100, so the result is always two characters; for
        // example, 7 becomes "07".
        return (num < 10) ? ("0" + String.valueOf(num)) : String.valueOf(num);
    }

    private void initPaints() {
        labelPaint = new Paint();
        labelPaint.setColor(getResources().getColor(R.color.textColor_1));
        labelPaint.setTextSize(getPaint().getTextSize() * 0.9f);

        flipPaint = new Paint();
        flipPaint.setColor(ThemeColors.lineColor);
        flipPaint.setStyle(Paint.Style.STROKE);
        flipPaint.setStrokeWidth(DensityUtil.dpToPx(1.0F));

        targetChars = new char[6];
        shownChars = new char[6];
        Arrays.fill(shownChars, ' ');
    }

    private void initLayout() {
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float digitCoreWidth = getPaint().measureText("0");
        float digitCoreHeight = fm.descent - fm.ascent;

        digitSpacing = DensityUtil.dpToPx(12.0F) + digitCoreWidth;
        flipHeight = DensityUtil.dpToPx(8.0F) + digitCoreHeight;
        digitWidth = digitCoreWidth + DensityUtil.dpToPx(6.0F);
        boxHeight = digitCoreHeight + DensityUtil.dpToPx(4.0F);

        // Ascent is negative, so this centres the text. With height 100, ascent -30 and descent 8,
        // the baseline is (100 - 8 + 30) / 2 = 61.
        baselineY = (getHeight() - fm.descent - fm.ascent) / 2;
        boxTop = (getHeight() - boxHeight) / 2;

        // Stopping first means repeated setEndTime calls leave only one timer running.
        stopTimer();
        boolean running = refreshCountdown();
        if (running) {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    post(tickRunnable);
                }
            };
            tickTimer = new Timer();
            // The first tick comes one second after start, then one every second; the refresh just
            // above covers time zero.
            tickTimer.schedule(tickTask, 1000, 1000);
        }
    }

    private void stopTimer() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer.purge();
            tickTimer = null;
        }
    }

    private boolean refreshCountdown() {
        remainingMillis = endTimeMillis - System.currentTimeMillis();
        if (remainingMillis < 0) {
            remainingMillis = 0;
        }
        // The text is twenty full-width spaces that only reserve room; the visible countdown is
        // drawn in onDraw.
        setText("　　　　　" + "　　　　　" + "　　　　　" + "　　　　　");

        days = (int) (remainingMillis / (1000 * 60 * 60 * 24));
        // Whatever is left after whole days is under 86,400,000, so it fits an int. For example,
        // 90,061,000 ms is 1 day with a remainder of 3,661,000, which gives 01:01:01.
        int remainder = (int) (remainingMillis % (1000 * 60 * 60 * 24));
        int hours = remainder / (1000 * 60 * 60);
        remainder %= 1000 * 60 * 60;
        String hoursStr = padTwoDigits(hours);
        targetChars[0] = hoursStr.charAt(0);
        targetChars[1] = hoursStr.charAt(1);
        int minutes = remainder / (1000 * 60);
        remainder %= 1000 * 60;
        String minutesStr = padTwoDigits(minutes);
        targetChars[2] = minutesStr.charAt(0);
        targetChars[3] = minutesStr.charAt(1);
        int seconds = remainder / 1000;
        String secondsStr = padTwoDigits(seconds);
        targetChars[4] = secondsStr.charAt(0);
        targetChars[5] = secondsStr.charAt(1);

        animOffset = 0;
        boolean different = false;
        for (int i = 0; i < 6; i++) {
            if (shownChars[i] != targetChars[i]) {
                different = true;
                break;
            }
        }
        if (flipAnimator != null) {
            flipAnimator.cancel();
        }
        // When any digit differs, animOffset runs from 0 to flipHeight over 500 ms with a redraw
        // each frame, and shownChars catch up only when the animation ends. When nothing differs,
        // they are synced at once.
        if (different) {
            flipAnimator = ValueAnimator.ofFloat(0, 1).setDuration(500);
            flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float progress = (Float) animation.getAnimatedValue();
                    animOffset = progress * flipHeight;
                    invalidate();
                }
            });
            flipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    System.arraycopy(targetChars, 0, shownChars, 0, 6);
                }
            });
            flipAnimator.start();
        } else {
            System.arraycopy(targetChars, 0, shownChars, 0, 6);
        }

        // At zero the timer stops and the end callback is posted. The false return also keeps
        // initLayout from scheduling a new timer.
        boolean running = remainingMillis != 0;
        if (!running) {
            stopTimer();
            if (endRunnable != null) {
                post(endRunnable);
            }
        }
        return running;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks once the view leaves the window, so the Timer thread stops posting
        // refreshes.
        stopTimer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = getPaint();
        paint.setTextAlign(Paint.Align.LEFT);
        float startX = 0;
        String dayPart = String.valueOf(days);
        canvas.drawText(dayPart, startX, baselineY, paint);
        startX += paint.measureText(dayPart);
        String dayUnit = "天 ";
        canvas.drawText(dayUnit, startX, baselineY, labelPaint);
        startX += labelPaint.measureText(dayUnit);

        paint.setTextAlign(Paint.Align.CENTER);
        // Digits are centre-aligned, so half a spacing moves the first one's centre clear of the
        // day label. The colons then sit one spacing after each pair.
        startX += digitSpacing / 2;

        startX = drawDigits(canvas, 0, 2, startX);
        canvas.drawText(":", startX, baselineY, paint);
        startX += digitSpacing;
        startX = drawDigits(canvas, 2, 2, startX);
        canvas.drawText(":", startX, baselineY, paint);
        startX += digitSpacing;
        drawDigits(canvas, 4, 2, startX);
    }

    public void setEndRunnable(Runnable endRunnable) {
        this.endRunnable = endRunnable;
    }

    public void setEndTime(long endTimeMillis) {
        this.endTimeMillis = endTimeMillis;
        post(new Runnable() {
            @Override
            public void run() {
                initLayout();
            }
        });
    }
}
