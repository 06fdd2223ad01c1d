// Stand-in for hellocharts-android's lecho.lib.hellocharts.provider.LineChartDataProvider (not
// served by Maven Central). Only the members the app calls.
package lecho.lib.hellocharts.provider;

import lecho.lib.hellocharts.model.LineChartData;

public interface LineChartDataProvider {
    LineChartData getLineChartData();
}
