// Stand-in for hellocharts-android's lecho.lib.hellocharts.renderer.LineChartRenderer (not served
// by Maven Central): keeps the chart and its data provider for subclasses; draws nothing itself.
package lecho.lib.hellocharts.renderer;

import android.content.Context;
import android.graphics.Canvas;

import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.view.Chart;

public class LineChartRenderer implements ChartRenderer {
    protected final Context context;
    protected final Chart chart;
    protected final LineChartDataProvider dataProvider;

    public LineChartRenderer(Context context, Chart chart, LineChartDataProvider dataProvider) {
        this.context = context;
        this.chart = chart;
        this.dataProvider = dataProvider;
    }

    /**
     * The library's line drawing is not stood in for.
     */
    @Override
    public void draw(Canvas canvas) {
    }
}
