/*
 * Stand-in for MPAndroidChart's CombinedChart (com.github.mikephil.charting.charts), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;

import java.util.ArrayList;
import java.util.List;

/** Bars and lines in one chart, drawn in the set order (later kinds on top). */
public class CombinedChart extends Chart<CombinedData> {

    public enum DrawOrder { BAR, LINE }

    private DrawOrder[] drawOrder = { DrawOrder.BAR, DrawOrder.LINE };

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawOrder(DrawOrder[] order) {
        drawOrder = order;
    }

    @Override
    protected List<DataSet<?>> drawnSets() {
        List<DataSet<?>> sets = new ArrayList<>();
        for (DrawOrder kind : drawOrder) {
            ChartData<?> part = kind == DrawOrder.BAR ? data.getBarData() : data.getLineData();
            if (part != null) {
                sets.addAll(part.getDataSets());
            }
        }
        return sets;
    }
}
