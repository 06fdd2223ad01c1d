/*
 * Extends the hellocharts line renderer by filling the region beneath each line with a vertical
 * gradient after the normal drawing. Points are mapped from chart values to pixels through the
 * current viewport and the canvas clip bounds. Each line becomes a closed path that runs from the
 * baseline up through its points and back down. Nothing extra is drawn until setGradientColors has
 * been given at least two colors.
 */
package com.alratra.mc.android.page.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;

import java.util.List;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.renderer.LineChartRenderer;
import lecho.lib.hellocharts.view.Chart;

/**
 * 折线图渲染: fills the area under each line with a vertical gradient, top to bottom through the
 * given colors, on top of the normal line drawing.
 */
public class GradientLineChartRenderer extends LineChartRenderer {
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every line and every frame; it is reset before each line is built.
     */
    private final Path path = new Path();
    private int[] gradientColors;

    public GradientLineChartRenderer(Context context, Chart chart, LineChartDataProvider dataProvider) {
        super(context, chart, dataProvider);
        areaPaint.setStyle(Paint.Style.FILL);
    }

    public void setGradientColors(int[] colors) {
        gradientColors = colors;
    }

    /**
     * Values map into the canvas by the current viewport: left/bottom at the lower-left corner,
     * right/top at the upper-right one.
     */
    @Override
    public void draw(Canvas canvas) {
        // The library draws first, so the filled areas are painted over its output.
        super.draw(canvas);
        Viewport viewport = chart.getCurrentViewport();
        float width = viewport.right - viewport.left;
        float height = viewport.top - viewport.bottom;
        // LinearGradient needs at least two colors, and a zero-size viewport would divide by zero
        // in the mapping below.
        if (gradientColors == null || gradientColors.length < 2 || width <= 0 || height <= 0) {
            return;
        }
        Rect bounds = canvas.getClipBounds();
        // The gradient spans the clip top to bottom with the first color at the top; null
        // positions spread the colors evenly. It is rebuilt on each draw, so it follows the
        // current bounds.
        areaPaint.setShader(new LinearGradient(0, bounds.top, 0, bounds.bottom, gradientColors, null, Shader.TileMode.CLAMP));
        for (Line line : dataProvider.getLineChartData().getLines()) {
            List<PointValue> values = line.getValues();
            // A single point encloses no area, so it is skipped.
            if (values.size() < 2) {
                continue;
            }
            path.reset();
            float x = 0;
            for (int i = 0; i < values.size(); i++) {
                PointValue value = values.get(i);
                // Example: viewport left 0, right 10, bounds left 0, width 500; an x value of 4
                // maps to 200 px.
                x = bounds.left + (value.getX() - viewport.left) / width * bounds.width();
                // Y is flipped because canvas y grows downward: the viewport bottom maps to
                // bounds.bottom.
                float y = bounds.bottom - (value.getY() - viewport.bottom) / height * bounds.height();
                if (i == 0) {
                    // Starts on the baseline under the first point, so the fill closes along the
                    // bottom edge.
                    path.moveTo(x, bounds.bottom);
                }
                path.lineTo(x, y);
            }
            // x still holds the last point's pixel x, so the path drops to the baseline under it
            // before closing.
            path.lineTo(x, bounds.bottom);
            path.close();
            canvas.drawPath(path, areaPaint);
        }
    }
}
