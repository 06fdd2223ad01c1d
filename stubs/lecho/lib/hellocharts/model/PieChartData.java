// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.PieChartData (not served by Maven
// Central): holds the slices and the settings it is given. Only the members the app calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class PieChartData extends AbstractChartData {
    private List<SliceValue> values = new ArrayList<>();
    private boolean hasLabels;
    private int centerCircleColor;

    public PieChartData(List<SliceValue> values) {
        if (values != null) {
            this.values = values;
        }
    }

    public PieChartData setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public PieChartData setCenterCircleColor(int color) {
        centerCircleColor = color;
        return this;
    }
}
