package app.chart.format;

import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;

import com.github.mikephil.charting.components.AxisBase;

/**
 * Subclasses implement only formatValue. Every default hook below ignores its context argument and
 * formats one float. Overriding a single hook therefore changes labels for only that kind of chart
 * element.
 */
public abstract class ValueFormatter {

  /**
   * Formats a single value; all other methods delegate to this one.
   * 
   * @param value
   * @return the formatted label ready for being drawn
   */
  public abstract String formatValue(float value);

  /**
   * Formats a value of an axis.
   * 
   * @param value
   *          float to be formatted
   * @param axis
   *          axis being labeled
   */
  public String getFormattedValue(float value, AxisBase axis) {
    return formatValue(value);
  }

  /**
   * Formats the value of a bar entry.
   * 
   * @param barEntry
   *          bar entry to be formatted
   */
  public String getBarLabel(BarEntry barEntry) {
    return formatValue(barEntry.getY());
  }

  /**
   * Formats a stacked value of a bar entry.
   * 
   * @param value
   *          float to be formatted
   * @param stackedEntry
   *          stacked entry where the stack contains the entry
   */
  public String getBarStackedLabel(float value, BarEntry stackedEntry) {
    // Only value is formatted here; stackedEntry is not read.
    return formatValue(value);
  }

  /**
   * Formats the value of a point entry.
   * 
   * @param entry
   *          point entry to be formatted
   */
  public String getPointLabel(Entry entry) {
    return formatValue(entry.getY());
  }
}
