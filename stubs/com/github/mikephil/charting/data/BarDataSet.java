/*
 * Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.Chart;

import java.util.List;

/** Bars from zero to each entry's value, centred on its x and coloured in turn. */
public class BarDataSet extends DataSet<BarEntry> {

    /** Bar width in x units, set by BarData. */
    float barWidth = 0.85f;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    @Override
    public void draw(Canvas c, Chart<?> chart, Paint p) {
        RectF r = chart.getContentRect();
        float base = Math.min(r.bottom, chart.toPixelY(0f));
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float left = chart.toPixelX(e.getX() - barWidth / 2), right = chart.toPixelX(e.getX() + barWidth / 2);
            float top = Math.min(base, chart.toPixelY(e.getY())), bottom = Math.max(base, chart.toPixelY(e.getY()));
            if (chart.isDrawBarShadowEnabled()) {
                p.setColor(Color.rgb(215, 215, 215));
                c.drawRect(left, r.top, right, r.bottom, p);
            }
            p.setColor(colorAt(colors, i));
            c.drawRect(left, top, right, bottom, p);
            if (drawValues) {
                drawValue(c, chart, p, formatter != null ? formatter.getBarLabel(e) : format(e.getY()), i,
                        (left + right) / 2, top - chart.dp(4.5f));
            }
        }
    }
}
