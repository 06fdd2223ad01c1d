// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.PointValue (not served by Maven
// Central): holds a point, its animation target and its label. Only the members the app calls.
package lecho.lib.hellocharts.model;

public class PointValue {
    private float x;
    private float y;
    private float diffX;
    private float diffY;
    private String label;

    public PointValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The point animates from where it is to (targetX, targetY); finish() puts it there.
     */
    public PointValue setTarget(float targetX, float targetY) {
        diffX = targetX - x;
        diffY = targetY - y;
        return this;
    }

    public void finish() {
        x += diffX;
        y += diffY;
        diffX = diffY = 0;
    }

    public PointValue setLabel(String label) {
        this.label = label;
        return this;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
