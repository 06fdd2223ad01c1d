// Stand-in for hellocharts-android's lecho.lib.hellocharts.model.Viewport (not served by Maven
// Central): the chart's visible value range. Only the members the app calls.
package lecho.lib.hellocharts.model;

public class Viewport {
    public float left;
    public float top;
    public float right;
    public float bottom;
}
