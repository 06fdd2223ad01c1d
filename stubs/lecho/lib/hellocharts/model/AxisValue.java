// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.AxisValue (not served by Maven
// Central): an axis position and its label. Only the members the app calls.
package lecho.lib.hellocharts.model;

public class AxisValue {
    private float value;
    private String label;

    public AxisValue(float value) {
        this.value = value;
    }

    public AxisValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
