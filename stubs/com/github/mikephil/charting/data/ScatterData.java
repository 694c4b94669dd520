/*
 * Stand-in for MPAndroidChart's ScatterData (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ScatterData extends ChartData<ScatterDataSet> {

    public ScatterData(List<ScatterDataSet> sets) {
        super(sets);
    }
}
