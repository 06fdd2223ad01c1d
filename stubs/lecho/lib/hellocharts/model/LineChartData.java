// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.LineChartData (not served by Maven
// Central): holds the lines and axes it is given. Only the members the app calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class LineChartData extends AbstractChartData {
    private List<Line> lines = new ArrayList<>();
    private Axis axisXBottom;
    private Axis axisYLeft;

    public LineChartData(List<Line> lines) {
        if (lines != null) {
            this.lines = lines;
        }
    }

    public List<Line> getLines() {
        return lines;
    }

    public void setAxisXBottom(Axis axis) {
        axisXBottom = axis;
    }

    public void setAxisYLeft(Axis axis) {
        axisYLeft = axis;
    }
}
