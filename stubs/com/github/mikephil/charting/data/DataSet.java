/*
 * Stand-in for MPAndroidChart's DataSet (com.github.mikephil.charting.data), a library no registry
 * serves: a small replacement with only the members this app calls. Each kind of set draws itself.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.YAxis;

import app.chart.format.ValueFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Entries with a label, colours and the look of their value texts; sizes are in dp. */
public abstract class DataSet<E extends Entry> {

    protected final List<E> entries;
    protected final String label;
    protected List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));
    protected List<Integer> valueColors = Collections.singletonList(Color.BLACK);
    protected float valueTextSize = 17f;
    protected Typeface valueTypeface;
    protected boolean drawValues = true;
    protected ValueFormatter formatter;

    public DataSet(List<E> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<E>();
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    /** The smallest y of the entries (0 when there are none). */
    public float getYMin() {
        float min = entries.isEmpty() ? 0f : Float.MAX_VALUE;
        for (E e : entries) {
            min = Math.min(min, e.getY());
        }
        return min;
    }

    /** The largest y of the entries (0 when there are none). */
    public float getYMax() {
        float max = entries.isEmpty() ? 0f : -Float.MAX_VALUE;
        for (E e : entries) {
            max = Math.max(max, e.getY());
        }
        return max;
    }

    /** The first colour, which the legend shows. */
    public int getColor() {
        return colorAt(colors, 0);
    }

    public void setColor(int color) {
        colors = Collections.singletonList(color);
    }

    /** One colour per entry, used in turn. */
    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setValueTextColor(int color) {
        valueColors = Collections.singletonList(color);
    }

    public void setValueTextColors(List<Integer> colors) {
        valueColors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    /** Every set is drawn against the left axis, the only one the app shows, so this keeps nothing. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    /** Draws the entries inside the chart's content rectangle. */
    public abstract void draw(Canvas c, Chart<?> chart, Paint p);

    protected static int colorAt(List<Integer> list, int index) {
        return list == null || list.isEmpty() ? Color.BLACK : list.get(index % list.size());
    }

    /** The value text of an entry when no formatter is set. */
    protected static String format(float value) {
        return new DecimalFormat("#,##0.#").format(value);
    }

    /** Draws one value text centred on x with its baseline at y. */
    protected void drawValue(Canvas c, Chart<?> chart, Paint p, String text, int index, float x, float y) {
        p.setStyle(Paint.Style.FILL);
        p.setColor(colorAt(valueColors, index));
        p.setTextSize(chart.dp(valueTextSize));
        p.setTypeface(valueTypeface);
        p.setTextAlign(Paint.Align.CENTER);
        c.drawText(text, x, y, p);
    }
}
