/*
 * Stand-in for MPAndroidChart's ScatterDataSet (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.ScatterChart;

import java.util.List;

/** A circle on each entry, as a ring around a coloured hole when a hole radius is set. */
public class ScatterDataSet extends DataSet<Entry> {

    private float shapeSize = 15f, holeRadius;
    private int holeColor = Color.TRANSPARENT;

    public ScatterDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /** Circles are the only shape the app uses. */
    public void setScatterShape(ScatterChart.ScatterShape shape) {
    }

    public void setScatterShapeSize(float size) {
        shapeSize = size;
    }

    public void setScatterShapeHoleRadius(float radius) {
        holeRadius = radius;
    }

    public void setScatterShapeHoleColor(int color) {
        holeColor = color;
    }

    @Override
    public void draw(Canvas c, Chart<?> chart, Paint p) {
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = chart.toPixelX(e.getX()), y = chart.toPixelY(e.getY());
            float r = chart.dp(shapeSize) / 2, hole = Math.min(chart.dp(holeRadius), r);
            p.setColor(colorAt(colors, i));
            if (hole > 0) {
                p.setStyle(Paint.Style.STROKE);
                p.setStrokeWidth(r - hole);
                c.drawCircle(x, y, (r + hole) / 2, p);
                p.setStyle(Paint.Style.FILL);
                p.setColor(holeColor);
                c.drawCircle(x, y, hole, p);
            } else {
                p.setStyle(Paint.Style.FILL);
                c.drawCircle(x, y, r, p);
            }
            if (drawValues) {
                drawValue(c, chart, p, formatter != null ? formatter.getPointLabel(e) : format(e.getY()), i,
                        x, y - r - chart.dp(4));
            }
        }
    }
}
