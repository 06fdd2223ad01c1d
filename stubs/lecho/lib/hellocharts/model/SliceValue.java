// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.SliceValue (not served by Maven
// Central): holds a pie slice's value, colour, target and label. Only the members the app calls.
package lecho.lib.hellocharts.model;

public class SliceValue {
    private float value;
    private float diff;
    private int color;
    private String label;

    public SliceValue(float value, int color) {
        this.value = value;
        this.color = color;
    }

    /**
     * The value the slice animates to; kept as the difference from the current value.
     */
    public SliceValue setTarget(float target) {
        diff = target - value;
        return this;
    }

    public SliceValue setLabel(String label) {
        this.label = label;
        return this;
    }
}
