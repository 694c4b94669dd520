package app.chart.provider;

import com.github.mikephil.charting.data.LineData;

/**
 * Viewport provider that also exposes the chart's line data.
 */
public interface LineDataProvider extends ViewportDataProvider {

    /** Returns the line data of the chart. */
    LineData getLineData();
}
