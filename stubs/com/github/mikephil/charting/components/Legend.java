/*
 * Stand-in for MPAndroidChart's Legend (com.github.mikephil.charting.components), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chart's legend: one entry per data set, or the custom entries. It is drawn the one way the
 * app asks for: horizontal rows, wrapped and centred above the chart, so the alignment, orientation,
 * wrap and inside settings below have nothing to change.
 */
public class Legend extends ComponentBase {

    public enum LegendForm { SQUARE, CIRCLE }

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendOrientation { HORIZONTAL }

    private LegendEntry[] custom;

    public void setWordWrapEnabled(boolean enabled) {
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }

    public void setDrawInside(boolean drawInside) {
    }

    public void setCustom(LegendEntry[] entries) {
        custom = entries;
    }

    /** Lays the entries out from top across width and returns their height; draws them when c is given. */
    public float draw(Canvas c, Chart<?> chart, Paint p, ChartData<?> data, float width, float top) {
        List<LegendEntry> entries = new ArrayList<>();
        if (custom != null) {
            entries.addAll(Arrays.asList(custom));
        } else {
            for (DataSet<?> set : data.getDataSets()) {
                entries.add(new LegendEntry(set.getLabel(), LegendForm.SQUARE, Float.NaN, Float.NaN, null, set.getColor()));
            }
        }
        p.setTextSize(chart.dp(textSize));
        Paint.FontMetrics fm = p.getFontMetrics();
        float rowHeight = Math.max(fm.descent - fm.ascent, chart.dp(8)), gap = chart.dp(3), spacing = chart.dp(10);
        float y = top;
        int i = 0;
        while (i < entries.size()) {
            int end = i;
            float rowWidth = 0;
            while (end < entries.size()) {
                float w = entryWidth(entries.get(end), chart, p) + (end > i ? spacing : 0);
                if (end > i && rowWidth + w > width - 2 * chart.dp(xOffset)) {
                    break;
                }
                rowWidth += w;
                end++;
            }
            float x = (width - rowWidth) / 2;
            for (int k = i; c != null && k < end; k++) {
                LegendEntry e = entries.get(k);
                float form = formSize(e, chart), cy = y + rowHeight / 2;
                p.setColor(e.formColor);
                if (e.form == LegendForm.CIRCLE) {
                    c.drawCircle(x + form / 2, cy, form / 2, p);
                } else {
                    c.drawRect(x, cy - form / 2, x + form, cy + form / 2, p);
                }
                p.setColor(textColor);
                c.drawText(e.label == null ? "" : e.label, x + form + gap, cy - (fm.ascent + fm.descent) / 2, p);
                x += entryWidth(e, chart, p) + spacing;
            }
            y += rowHeight + gap;
            i = end;
        }
        return y - top;
    }

    private float formSize(LegendEntry e, Chart<?> chart) {
        return chart.dp(Float.isNaN(e.formSize) ? 8f : e.formSize);
    }

    private float entryWidth(LegendEntry e, Chart<?> chart, Paint p) {
        return formSize(e, chart) + chart.dp(3) + p.measureText(e.label == null ? "" : e.label);
    }
}
