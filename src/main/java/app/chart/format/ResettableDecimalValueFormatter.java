/*
 * Formats chart values like DecimalValueFormatter, but the number of decimal places can be changed
 * after construction through setDigits.
 */
package app.chart.format;

import java.text.DecimalFormat;

public class ResettableDecimalValueFormatter extends ValueFormatter {

  protected DecimalFormat format;
  protected int           digits;

  public ResettableDecimalValueFormatter(int digits) {
    setDigits(digits);
  }

  @Override
  public String formatValue(float value) {
    return format.format(value);
  }

  /**
   * Replaces the DecimalFormat, so later formatValue calls use the new digit count. For example,
   * setDigits(1) gives the pattern ###,###,###,##0.0.
   */
  public void setDigits(int digits) {
    this.digits = digits;

    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < digits; ++i) {
      if (i == 0) {
        sb.append(".");
      }

      sb.append("0");
    }

    format = new DecimalFormat("###,###,###,##0" + sb.toString());
  }
}
