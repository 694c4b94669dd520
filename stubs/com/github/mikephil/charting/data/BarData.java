/*
 * Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;

public class BarData extends ChartData<BarDataSet> {

    public BarData(BarDataSet... sets) {
        super(Arrays.asList(sets));
    }

    /** Width of each bar in x units (1 is the whole step between two whole x values). */
    public void setBarWidth(float width) {
        for (BarDataSet set : dataSets) {
            set.barWidth = width;
        }
    }
}
