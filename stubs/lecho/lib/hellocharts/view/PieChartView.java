// Stand-in for hellocharts-android's lecho.lib.hellocharts.view.PieChartView (not served by Maven
// Central): a plain View that holds its data and settings; it draws nothing. Only the members the
// app calls.
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import lecho.lib.hellocharts.model.PieChartData;

public class PieChartView extends View {
    private PieChartData data;
    private boolean chartRotationEnabled = true;
    private boolean valueTouchEnabled = true;
    private int chartRotation;

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPieChartData(PieChartData data) {
        this.data = data;
    }

    public void setChartRotationEnabled(boolean enabled) {
        chartRotationEnabled = enabled;
    }

    public void setValueTouchEnabled(boolean enabled) {
        valueTouchEnabled = enabled;
    }

    public void setChartRotation(int rotation, boolean animate) {
        chartRotation = rotation;
    }

    /**
     * Nothing is drawn, so there is nothing to animate.
     */
    public void startDataAnimation(long duration) {
    }
}
