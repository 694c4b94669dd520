package app.chart.provider;

import com.github.mikephil.charting.data.ScatterData;

/**
 * Viewport provider that also exposes the chart's scatter data.
 */
public interface ScatterDataProvider extends ViewportDataProvider {

    /** Returns the scatter data of the chart. */
    ScatterData getScatterData();
}
