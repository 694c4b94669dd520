package app.chart.provider;

import chartdata.ScatterChartData;

/**
 * Viewport provider that also exposes the chart's scatter data.
 */
public interface ScatterDataProvider extends ViewportDataProvider {

    /** Returns the scatter data of the chart. */
    ScatterChartData getScatterData();
}
