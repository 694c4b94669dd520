/*
 * Exposes a chart's y-axis bounds, maximum visible count, highlight distance and data through one
 * interface.
 */
package app.chart.provider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartDataProvider {
    float getYChartMin();

    float getYChartMax();

    int getMaxVisibleCount();

    float getMaxHighlightDistance();

    ChartData getData();
}
