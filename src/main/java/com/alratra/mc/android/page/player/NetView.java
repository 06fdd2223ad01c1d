/*
 * Draws a radar chart: each point gets an axis, spaced evenly from startAngle, and its value is a
 * fraction of the radius. onSizeChanged fixes the center, radius and fill gradient, and onDraw
 * recomputes the axis count and angle step from the current points. The drawing then goes in
 * order: four nested polygons with spokes, the value polygon with a dot at each vertex, and two
 * text lines outside each axis. startAnimation raises every point's currentValue from 0 toward its
 * maxValue, and each frame is redrawn. All shapes share one Path, which each step resets before
 * use.
 */
package com.alratra.mc.android.page.player;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.common.lib.util.DensityUtil;
import com.alratra.mc.android.R;
import com.alratra.mc.android.ThemeColors;

import java.util.ArrayList;

/**
 * 网状视图
 */
public class NetView extends View {

    /**
     * Built in onSizeChanged. It is null until the view first gets a size.
     */
    private RadialGradient areaGradient;
    /**
     * In radians. -π/2 points the first axis straight up, because screen y grows downward.
     * setRotate replaces it.
     */
    private float startAngle;
    /**
     * 65% of half the smaller side, which leaves a margin around the chart for labels.
     */
    private float radius;
    /**
     * axisCount and angleStep are recomputed from points at the start of every onDraw.
     */
    private int axisCount;
    private float angleStep;
    private int centerY;
    private int centerX;

    private Paint netPaint;
    private Paint areaPaint;
    private Paint valuePaint;

    private Paint labelPaint;
    private Paint subLabelPaint;

    /**
     * The draw methods share this Path, and each one resets it before building its shape.
     */
    private Path path = new Path();
    private ArrayList<NetPoint> points = new ArrayList<>();

    private ValueAnimator animator;

    public NetView(Context context) {
        this(context, null);
    }

    public NetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }


    private void initPaints(Context context) {
        startAngle = (float) Math.PI * -0.5f;
        //初始化画笔
        netPaint = new Paint();
        netPaint.setAntiAlias(true);
        netPaint.setColor(ThemeColors.lineColor);
        netPaint.setStyle(Paint.Style.STROKE);

        areaPaint = new Paint();
        areaPaint.setAntiAlias(true);
        areaPaint.setColor(0xFFCCCCFF);
        areaPaint.setStyle(Paint.Style.FILL);
        // setAlpha after setColor replaces the color's own alpha byte. In drawArea the gradient
        // shader then supplies the fill colors.
        areaPaint.setAlpha(154);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setColor(0xFF999999);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(3);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_42pt));
        labelPaint.setColor(getResources().getColor(R.color.textColor_1));
        labelPaint.setTextAlign(Paint.Align.CENTER);

        subLabelPaint = new Paint();
        subLabelPaint.setAntiAlias(true);
        subLabelPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_26pt));
        subLabelPaint.setColor(getResources().getColor(R.color.textColor_3));
        subLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawNet(Canvas canvas) {
        // Four rings at quarter steps of the radius. A radius of 100 gives rings at 25, 50, 75 and
        // 100.
        float innerStepSize = radius / 4;
        for (int i = 1; i <= 4; i++) {
            final float innerRadius = innerStepSize * i;
            path.reset();
            float angle;
            float x;
            float y;
            for (int j = 0; j < axisCount; j++) {
                angle = angleStep * j + startAngle;
                x = (float) (centerX + innerRadius * Math.cos(angle));
                y = (float) (centerY + innerRadius * Math.sin(angle));
                if (j == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            canvas.drawPath(path, netPaint);
        }
        //绘制辐射线
        float angle;
        // The loop runs from 1 to axisCount. The last angle is a full turn past startAngle, so it
        // lands on axis 0 and each axis gets exactly one spoke.
        for (int i = 1; i < axisCount + 1; i++) {
            angle = angleStep * i + startAngle;
            //路径清空
            path.reset();
            //开始画线
            path.moveTo(centerX, centerY);
            float x = (float) (centerX + radius * Math.cos(angle));
            float y = (float) (centerY + radius * Math.sin(angle));
            path.lineTo(x, y);
            //将线画到画布上
            canvas.drawPath(path, netPaint);
        }
    }

    private void drawArea(Canvas canvas) {
        float angle;
        float[][] positions = new float[axisCount][2];
        path.reset();
        for (int i = 0; i < axisCount; i++) {
            angle = angleStep * i + startAngle;
            // Each vertex lies along its axis, scaled by the animated value. With center
            // (150,150), radius 100 and value 0.5 on the upward first axis, the vertex is
            // (150,100).
            positions[i][0] = (float) (centerX + radius * Math.cos(angle)
                    * points.get(i).currentValue);
            positions[i][1] = (float) (centerY + radius * Math.sin(angle)
                    * points.get(i).currentValue);
            if (i == 0) {
                path.moveTo(positions[i][0], positions[i][1]);
            } else {
                path.lineTo(positions[i][0], positions[i][1]);
            }
        }
        path.close();
        // The shader is set on every draw because onSizeChanged replaces areaGradient when the
        // size changes.
        areaPaint.setShader(areaGradient);
        canvas.drawPath(path, areaPaint);
        for (int i = 0; i < axisCount; i++) {
            canvas.drawCircle(positions[i][0], positions[i][1], 6, valuePaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        Paint.FontMetrics major = labelPaint.getFontMetrics();
        Paint.FontMetrics minor = subLabelPaint.getFontMetrics();
        float majorHeight = major.descent - major.ascent;
        float minorHeight = minor.descent - minor.ascent;
        int margin = DensityUtil.dpToPx(2);
        // The two-line label block is centered at half its height plus 8 dp beyond the outer ring,
        // so the text clears the net.
        float textRadius = radius + (majorHeight + minorHeight + margin) / 2
                + DensityUtil.dpToPx(8);
        float halfHeight = (majorHeight + minorHeight + margin) / 2;
        // Ascent is negative, so subtracting it turns the block's top edge into a baseline. The
        // label's top sits at -halfHeight, and the sub-label's top sits majorHeight plus margin
        // below that. The whole block is centered on the anchor point.
        float majorY = -halfHeight - major.ascent;
        float minorY = -halfHeight + majorHeight + margin - minor.ascent;

        for (int i = 0; i < axisCount; i++) {
            final String label = points.get(i).label;
            final String subLabel = points.get(i).subLabel;
            float angle = angleStep * i + startAngle;
            final float x = (float) (centerX + textRadius * Math.cos(angle));
            final float y = (float) (centerY + textRadius * Math.sin(angle));
            if (!TextUtils.isEmpty(label)) {
                canvas.drawText(label, x, y + majorY, labelPaint);
            }
            if (!TextUtils.isEmpty(subLabel)) {
                canvas.drawText(subLabel, x, y + minorY, subLabelPaint);
            }
        }
    }

    /**
     * Only empties the list. The view is not redrawn until something invalidates it.
     */
    public void clear() {
        points.clear();
    }

    public void addPoint(final double point, final String label, final String subLabel) {
        // The value becomes both the current and the maximum, so the point draws at full size
        // until an animation restarts it from 0.
        points.add(new NetPoint(point, label, subLabel));
    }

    /**
     * All points restart at 0 and grow together, each stopping at its own maximum. Values above 1
     * end at 1, because the animated value never exceeds 1. With no points, nothing happens. A
     * running animation is cancelled first.
     */
    public void startAnimation(final long duration) {
        if (points.isEmpty()) return;

        for (NetPoint valuePoint : points) {
            // Every point is zeroed and the view invalidated before the animator starts, so the
            // chart first redraws collapsed at the center.
            valuePoint.currentValue = 0;
        }
        invalidate();
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                final float value = (Float) animator.getAnimatedValue();
                for (NetPoint valuePoint : points) {
                    // Each point follows the shared value until it reaches its own maximum. A
                    // point with maximum 0.4 stops there while the others keep growing to 1.
                    valuePoint.currentValue = Math.min(valuePoint.maxValue, value);
                }
                invalidate();
            }
        });
        animator.setDuration(duration).start();
    }

    /**
     * The paint getters return the live Paint objects, so changes made through them show on the
     * next draw.
     */
    public Paint getAreaPaint() {
        return areaPaint;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    public Paint getNetPaint() {
        return netPaint;
    }

    public Paint getSubLabelPaint() {
        return subLabelPaint;
    }

    public Paint getValuePaint() {
        return valuePaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read from the list on every draw, so points added or removed show up after the next
        // invalidate.
        axisCount = points.size();
        if (axisCount == 0) return;

        //计算每个多边形轴夹角=2π/轴线个数
        angleStep = (float) (Math.PI * 2 / axisCount);

        drawNet(canvas);
        drawArea(canvas);
        drawLabels(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasure, int heightMeasure) {
        // super sets a default size first. The branches below replace only AT_MOST dimensions with
        // 200 px and keep the given size for the other dimension.
        super.onMeasure(widthMeasure, heightMeasure);
        int widthMode = MeasureSpec.getMode(widthMeasure);
        int widthSize = MeasureSpec.getSize(widthMeasure);
        int heightMode = MeasureSpec.getMode(heightMeasure);
        int heightSize = MeasureSpec.getSize(heightMeasure);

        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(200, 200);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(200, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, 200);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        centerX = w / 2;
        centerY = h / 2;
        // Math.min(w, h) / 2 is integer division before the 0.65 factor. For w = 400 and h = 301,
        // that is 150 × 0.65 = 97.5.
        radius = Math.min(w, h) / 2 * 0.65f;//半径(记得预留画文字的位置)
        // White at the center fading to blue at the radius. CLAMP keeps the edge color past the
        // radius.
        areaGradient = new RadialGradient(centerX, centerY, radius, 0xFFFFFFFF, 0xFF2EA7E0,
                Shader.TileMode.CLAMP);
        postInvalidate();
    }

    public void setDatas(ArrayList<NetPoint> data) {
        // The caller's list becomes the view's list by reference, so later changes to it appear on
        // the next draw.
        this.points = data;
    }

    public void setRotate(float angle) {
        // Taken in radians, since drawing passes it straight to Math.cos and Math.sin.
        this.startAngle = angle;
    }

    /**
     * 数据点
     */
    public static class NetPoint {

        /**
         * currentValue is what gets drawn. maxValue is where the animation stops.
         */
        double currentValue;
        double maxValue;
        String label;
        String subLabel;

        public NetPoint(final double currentValue, final String label, final String subLabel) {
            this.currentValue = currentValue;
            this.maxValue = currentValue;
            this.label = label;
            this.subLabel = subLabel;
        }

    }
}
