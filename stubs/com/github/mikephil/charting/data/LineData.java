/*
 * Stand-in for MPAndroidChart's LineData (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
        super(null);
    }

    public void addDataSet(LineDataSet set) {
        dataSets.add(set);
    }
}
