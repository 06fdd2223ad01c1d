// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.Line (not served by Maven
// Central): holds a line's points and the settings it is given. Only the members the app calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Line {
    private List<PointValue> values = new ArrayList<>();
    private int color;
    private boolean cubic;
    private boolean hasLabels;
    private boolean hasLabelsOnlyForSelected;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private int strokeWidth = 3;

    public Line(List<PointValue> values) {
        if (values != null) {
            this.values = values;
        }
    }

    public List<PointValue> getValues() {
        return values;
    }

    public Line setColor(int color) {
        this.color = color;
        return this;
    }

    public Line setCubic(boolean cubic) {
        this.cubic = cubic;
        return this;
    }

    /**
     * This stub only stores the flag, whereas hellocharts also clears hasLabelsOnlyForSelected
     * when labels are turned on, and its setHasLabelsOnlyForSelected likewise clears hasLabels.
     */
    public Line setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public Line setHasLabelsOnlyForSelected(boolean hasLabelsOnlyForSelected) {
        this.hasLabelsOnlyForSelected = hasLabelsOnlyForSelected;
        return this;
    }

    public Line setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Line setHasPoints(boolean hasPoints) {
        this.hasPoints = hasPoints;
        return this;
    }

    public Line setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }
}
