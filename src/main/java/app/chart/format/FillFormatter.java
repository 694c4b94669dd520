package app.chart.format;

import com.github.mikephil.charting.data.LineDataSet;

import app.chart.provider.LineDataProvider;

/**
 * Strategy that picks the y value the area under a line dataset is filled to.
 */
public interface FillFormatter {

  /**
   * Returns the vertical (y-axis) position where the filled-line of the dataset
   * should end.
   * 
   * @param dataSet
   *          the dataset that is filled
   * @param dataProvider
   *          provider of the chart's y range and line data
   */
  public float getFillLinePosition(LineDataSet dataSet, LineDataProvider dataProvider);
}
