// Stand-in for hellocharts-android's lecho.lib.hellocharts.view.LineChartView (not served by Maven
// Central): a plain View that holds its data, viewports and renderer; it draws nothing. Only the
// members the app calls.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.provider.LineChartDataProvider;
import lecho.lib.hellocharts.renderer.ChartRenderer;

public class LineChartView extends View implements Chart, LineChartDataProvider {
    private LineChartData data = new LineChartData(null);
    private ChartRenderer chartRenderer;
    private Viewport maximumViewport = new Viewport();
    private Viewport currentViewport = new Viewport();
    private boolean viewportCalculationEnabled = true;

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChartRenderer(ChartRenderer renderer) {
        chartRenderer = renderer;
    }

    public void setLineChartData(LineChartData data) {
        this.data = data == null ? new LineChartData(null) : data;
    }

    @Override
    public LineChartData getLineChartData() {
        return data;
    }

    public void setMaximumViewport(Viewport viewport) {
        maximumViewport = viewport;
    }

    public void setCurrentViewport(Viewport viewport) {
        currentViewport = viewport;
    }

    @Override
    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public void setViewportCalculationEnabled(boolean enabled) {
        viewportCalculationEnabled = enabled;
    }

    /**
     * Nothing is animated: every point goes to its target at once.
     */
    public void startDataAnimation(long duration) {
        for (Line line : data.getLines()) {
            for (PointValue value : line.getValues()) {
                value.finish();
            }
        }
    }
}
