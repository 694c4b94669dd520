/*
 * Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts), a library no
 * registry serves: a small replacement; Chart does the drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;

public class BarChart extends Chart<BarData> {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
