// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.AbstractChartData (not served by
// Maven Central): the value-label settings shared by the chart data classes. Only the members the
// app calls.
package lecho.lib.hellocharts.model;

public abstract class AbstractChartData {
    protected boolean valueLabelBackgroundAuto = true;
    protected int valueLabelBackgroundColor;
    protected int valueLabelTextSize = 12;
    protected int valueLabelTextColor;

    public void setValueLabelBackgroundAuto(boolean auto) {
        valueLabelBackgroundAuto = auto;
    }

    public void setValueLabelBackgroundColor(int color) {
        valueLabelBackgroundColor = color;
    }

    public void setValueLabelTextSize(int size) {
        valueLabelTextSize = size;
    }

    public void setValueLabelsTextColor(int color) {
        valueLabelTextColor = color;
    }
}
