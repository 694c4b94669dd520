/*
 * Stand-in for MPAndroidChart's ChartData (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The data sets of one chart and the range of their entries (0 when there are none). */
public abstract class ChartData<S extends DataSet<?>> {

    protected final List<S> dataSets = new ArrayList<>();

    protected ChartData(List<S> sets) {
        if (sets != null) {
            dataSets.addAll(sets);
        }
    }

    public List<S> getDataSets() {
        return dataSets;
    }

    public float getXMin() {
        return bound(true, false);
    }

    public float getXMax() {
        return bound(true, true);
    }

    public float getYMin() {
        return bound(false, false);
    }

    public float getYMax() {
        return bound(false, true);
    }

    private float bound(boolean x, boolean max) {
        float result = max ? -Float.MAX_VALUE : Float.MAX_VALUE;
        boolean any = false;
        for (DataSet<?> set : getDataSets()) {
            for (Entry e : set.entries) {
                float v = x ? e.getX() : e.getY();
                result = max ? Math.max(result, v) : Math.min(result, v);
                any = true;
            }
        }
        return any ? result : 0f;
    }
}
