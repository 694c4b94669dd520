/*
 * Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import app.chart.format.ValueFormatter;

import java.text.DecimalFormat;

/** The range, labels and grid of one axis. */
public abstract class AxisBase extends ComponentBase {

    protected ValueFormatter formatter;
    protected boolean drawGridLines = true;
    protected int axisLineColor = Color.GRAY;
    protected float axisLineWidth = 1f;
    protected int labelCount = 6;
    protected float granularity = 1f;
    protected boolean granularityEnabled;
    protected boolean customMin, customMax;
    protected float axisMinimum, axisMaximum;
    /** Share of the range added below and above the data when the ends are not fixed. */
    protected float space;
    /** Label positions of the last calculate(), in axis values. */
    protected float[] labels = new float[0];

    public void setValueFormatter(ValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    /** Asks for about this many labels (2 to 25). */
    public void setLabelCount(int count) {
        labelCount = Math.max(2, Math.min(25, count));
    }

    /** The smallest step between two labels. */
    public void setGranularity(float granularity) {
        this.granularity = granularity;
        granularityEnabled = true;
    }

    public void setAxisMinimum(float min) {
        customMin = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMax = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    /** Sets the shown range from the data's range (unless fixed) and picks round label steps. */
    public void calculate(float dataMin, float dataMax) {
        float min = customMin ? axisMinimum : dataMin;
        float max = customMax ? axisMaximum : dataMax;
        if (max == min) {
            max += 1f;
            min -= 1f;
        }
        float range = Math.abs(max - min);
        axisMinimum = customMin ? axisMinimum : min - range * space;
        axisMaximum = customMax ? axisMaximum : max + range * space;

        double interval = roundToSignificant((axisMaximum - axisMinimum) / labelCount);
        if (granularityEnabled && interval < granularity) {
            interval = granularity;
        }
        if (!(interval > 0) || Double.isInfinite(interval)) {
            labels = new float[0];
            return;
        }
        double magnitude = roundToSignificant(Math.pow(10, (int) Math.log10(interval)));
        if ((int) (interval / magnitude) > 5) {
            interval = Math.floor(10 * magnitude);
        }
        double first = Math.ceil(axisMinimum / interval) * interval;
        int n = Math.max(0, Math.min(100, (int) Math.floor((axisMaximum - first) / interval + 1e-6) + 1));
        labels = new float[n];
        for (int i = 0; i < n; i++) {
            labels[i] = (float) (first + i * interval);
        }
    }

    private static double roundToSignificant(double value) {
        if (value == 0 || Double.isNaN(value) || Double.isInfinite(value)) {
            return 0;
        }
        double magnitude = Math.pow(10, 1 - (int) Math.ceil(Math.log10(Math.abs(value))));
        return Math.round(value * magnitude) / magnitude;
    }

    /** The label text of one axis value. */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getFormattedValue(value, this) : new DecimalFormat("#,##0.##").format(value);
    }
}
