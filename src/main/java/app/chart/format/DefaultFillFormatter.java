/*
 * Picks the y position where a filled line area ends. If the data set crosses zero, the fill ends
 * at zero. Otherwise it ends at the chart's bottom edge for a non-negative set or its top edge for
 * a negative one, unless other chart data reaches past zero, in which case it ends at zero.
 */
package app.chart.format;

import com.github.mikephil.charting.data.ChartData;

import app.chart.provider.LineDataProvider;

import com.github.mikephil.charting.data.LineDataSet;

public class DefaultFillFormatter implements FillFormatter {

  @Override
  public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider) {

    float fillMin = 0f;
    float chartMaxY = dataProvider.getYChartMax();
    float chartMinY = dataProvider.getYChartMin();

    ChartData data = dataProvider.getLineData();

    // Example: a set from 2 to 8, with all chart data at 0 or above and chartMinY 1, fills down to
    // 1. If another set dipped to -3, data.getYMin() would be below 0 and the fill would end at 0.
    if (dataSet.getYMax() > 0 && dataSet.getYMin() < 0) {
      fillMin = 0f;
    } else {
      float max, min;

      if (data.getYMax() > 0)
        max = 0;
      else
        max = chartMaxY;
      if (data.getYMin() < 0)
        min = 0;
      else
        min = chartMinY;

      if (dataSet.getYMin() >= 0)
        fillMin = min;
      else
        fillMin = max;
    }

    return fillMin;
  }
}
