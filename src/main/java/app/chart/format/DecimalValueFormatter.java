/*
 * Formats chart values with comma grouping and a number of decimal places fixed at construction.
 */
package app.chart.format;

import java.text.DecimalFormat;

public class DecimalValueFormatter extends ValueFormatter {

  protected DecimalFormat format;
  protected int           digits;

  public DecimalValueFormatter(int digits) {
    this.digits = digits;
    // For digits 2 the suffix is ".00", giving the pattern ###,###,###,##0.00, so 1234.5 prints as
    // 1,234.50 in an English locale. A digits value of 0 or less adds no fraction.
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < digits; ++i) {
      if (i == 0) {
        sb.append(".");
      }

      sb.append("0");
    }

    format = new DecimalFormat("###,###,###,##0" + sb.toString());
  }

  @Override
  public String formatValue(float value) {
    return format.format(value);
  }

  public int getDigits() {
    return digits;
  }
}
