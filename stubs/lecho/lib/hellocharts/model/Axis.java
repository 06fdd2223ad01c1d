// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.Axis (not served by Maven
// Central): holds an axis's values, name and settings. Only the members the app calls.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Axis {
    private List<AxisValue> values = new ArrayList<>();
    private String name;
    private boolean hasLines;
    private int maxLabelChars = 3;
    private int textSize = 12;
    private int textColor;

    public Axis setValues(List<AxisValue> values) {
        this.values = values == null ? new ArrayList<AxisValue>() : values;
        return this;
    }

    public Axis setName(String name) {
        this.name = name;
        return this;
    }

    public Axis setHasLines(boolean hasLines) {
        this.hasLines = hasLines;
        return this;
    }

    public Axis setMaxLabelChars(int maxLabelChars) {
        this.maxLabelChars = maxLabelChars;
        return this;
    }

    public Axis setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public Axis setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }
}
