// Stand-in for hellocharts-android's lecho.lib.hellocharts.renderer.ChartRenderer (not served by
// Maven Central). Only the members the app calls.
package lecho.lib.hellocharts.renderer;

import android.graphics.Canvas;

public interface ChartRenderer {
    void draw(Canvas canvas);
}
