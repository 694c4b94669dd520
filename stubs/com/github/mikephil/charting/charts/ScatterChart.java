/*
 * Stand-in for MPAndroidChart's ScatterChart (com.github.mikephil.charting.charts), a library no
 * registry serves: a small replacement; Chart does the drawing.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ScatterData;

public class ScatterChart extends Chart<ScatterData> {

    /** Point shapes; the app draws circles only. */
    public enum ScatterShape { CIRCLE }

    public ScatterChart(Context context) {
        super(context);
    }

    public ScatterChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
