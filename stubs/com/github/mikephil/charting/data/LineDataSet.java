/*
 * Stand-in for MPAndroidChart's LineDataSet (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.Chart;

import java.util.List;

/** A line through the entries in the set's first colour, with a circle on each entry. */
public class LineDataSet extends DataSet<Entry> {

    /** Straight segments, the only mode the app uses. */
    public enum Mode { LINEAR }

    private float lineWidth = 2.5f, circleRadius = 8f, circleHoleRadius = 4f;
    private int circleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    /**
     * This stub keeps any width, unlike MPAndroidChart, which clamps it to between 0.2 and 10.
     */
    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    /**
     * The mode is ignored in this stub, which always joins the entries with straight segments; in
     * MPAndroidChart the mode chooses linear, stepped or cubic drawing.
     */
    public void setMode(Mode mode) {
    }

    @Override
    public void draw(Canvas c, Chart<?> chart, Paint p) {
        Path path = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = chart.toPixelX(entries.get(i).getX()), y = chart.toPixelY(entries.get(i).getY());
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(chart.dp(lineWidth));
        p.setColor(getColor());
        c.drawPath(path, p);
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float x = chart.toPixelX(e.getX()), y = chart.toPixelY(e.getY());
            p.setStyle(Paint.Style.FILL);
            p.setColor(circleColor);
            c.drawCircle(x, y, chart.dp(circleRadius), p);
            if (circleHoleRadius > 0) {
                p.setColor(Color.WHITE);
                c.drawCircle(x, y, chart.dp(circleHoleRadius), p);
            }
            if (drawValues) {
                drawValue(c, chart, p, formatter != null ? formatter.getPointLabel(e) : format(e.getY()), i,
                        x, y - chart.dp(circleRadius) - chart.dp(4));
            }
        }
    }
}
