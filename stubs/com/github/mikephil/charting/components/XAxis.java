/*
 * Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting.components), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.Chart;

/** The horizontal axis, drawn below the chart; its labels may be turned by an angle. */
public class XAxis extends AxisBase {

    /** The app puts the labels below the chart, the only place this replacement draws them. */
    public enum XAxisPosition { BOTTOM }

    private float labelRotationAngle;

    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
        labelRotationAngle = angle;
    }

    /** Width and height (with the gap to the axis) that the widest label takes once turned. */
    public float[] labelExtent(Chart<?> chart, Paint p) {
        p.setTextSize(chart.dp(textSize));
        float w = 0;
        for (float v : labels) {
            w = Math.max(w, p.measureText(getFormattedLabel(v)));
        }
        float h = p.getFontMetrics().descent - p.getFontMetrics().ascent;
        double angle = Math.toRadians(labelRotationAngle);
        float cos = (float) Math.abs(Math.cos(angle)), sin = (float) Math.abs(Math.sin(angle));
        return new float[] { w * cos + h * sin, w * sin + h * cos + chart.dp(4) };
    }

    /** Draws the grid lines, the axis line and the labels, each centred under its value. */
    public void draw(Canvas c, Chart<?> chart, Paint p) {
        if (!enabled) {
            return;
        }
        RectF r = chart.getContentRect();
        p.setColor(Color.GRAY);
        p.setStrokeWidth(chart.dp(1f));
        for (float v : labels) {
            float x = chart.toPixelX(v);
            if (drawGridLines) {
                c.drawLine(x, r.top, x, r.bottom, p);
            }
        }
        p.setColor(axisLineColor);
        p.setStrokeWidth(chart.dp(axisLineWidth));
        c.drawLine(r.left, r.bottom, r.right, r.bottom, p);

        float[] extent = labelExtent(chart, p);
        float cy = r.bottom + chart.dp(4) + (extent[1] - chart.dp(4)) / 2;
        p.setColor(textColor);
        p.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = p.getFontMetrics();
        for (float v : labels) {
            float x = chart.toPixelX(v);
            c.save();
            c.rotate(labelRotationAngle, x, cy);
            c.drawText(getFormattedLabel(v), x, cy - (fm.ascent + fm.descent) / 2, p);
            c.restore();
        }
    }
}
