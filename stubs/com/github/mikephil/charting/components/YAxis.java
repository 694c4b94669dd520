/*
 * Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting.components), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.components;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.github.mikephil.charting.charts.Chart;

import java.util.ArrayList;
import java.util.List;

/** A vertical axis at the left or right of the chart, with its limit lines. */
public class YAxis extends AxisBase {

    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency side;
    private final List<LimitLine> limitLines = new ArrayList<>();

    public YAxis(AxisDependency side) {
        this.side = side;
        space = 0.1f;
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    /** Pixel row of an axis value inside the content rectangle. */
    public float toPixel(RectF r, float value) {
        return r.bottom - (value - axisMinimum) / (axisMaximum - axisMinimum) * r.height();
    }

    /** Room the labels need beside the content, 0 when the axis is off. */
    public float requiredWidth(Chart<?> chart, Paint p) {
        if (!enabled) {
            return 0;
        }
        p.setTextSize(chart.dp(textSize));
        float w = 0;
        for (float v : labels) {
            w = Math.max(w, p.measureText(getFormattedLabel(v)));
        }
        return w + chart.dp(xOffset);
    }

    /** Draws the grid lines, the axis line and the labels. */
    public void draw(Canvas c, Chart<?> chart, Paint p) {
        if (!enabled) {
            return;
        }
        RectF r = chart.getContentRect();
        boolean left = side == AxisDependency.LEFT;
        p.setColor(Color.GRAY);
        p.setStrokeWidth(chart.dp(1f));
        if (drawGridLines) {
            for (float v : labels) {
                c.drawLine(r.left, toPixel(r, v), r.right, toPixel(r, v), p);
            }
        }
        float axisX = left ? r.left : r.right;
        p.setColor(axisLineColor);
        p.setStrokeWidth(chart.dp(axisLineWidth));
        c.drawLine(axisX, r.top, axisX, r.bottom, p);

        p.setColor(textColor);
        p.setTextSize(chart.dp(textSize));
        p.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        Paint.FontMetrics fm = p.getFontMetrics();
        float x = left ? axisX - chart.dp(xOffset) : axisX + chart.dp(xOffset);
        for (float v : labels) {
            c.drawText(getFormattedLabel(v), x, toPixel(r, v) - (fm.ascent + fm.descent) / 2, p);
        }
    }

    /** Draws each limit line across the content, with its label at the chosen corner. */
    public void drawLimitLines(Canvas c, Chart<?> chart, Paint p) {
        RectF r = chart.getContentRect();
        for (LimitLine line : limitLines) {
            float y = toPixel(r, line.limit);
            p.setStyle(Paint.Style.STROKE);
            p.setColor(line.lineColor);
            p.setStrokeWidth(chart.dp(line.lineWidth));
            p.setPathEffect(line.dash == null ? null
                    : new DashPathEffect(new float[] { chart.dp(line.dash[0]), chart.dp(line.dash[1]) }, chart.dp(line.dash[2])));
            Path path = new Path();
            path.moveTo(r.left, y);
            path.lineTo(r.right, y);
            c.drawPath(path, p);
            p.setPathEffect(null);
            p.setStyle(Paint.Style.FILL);
            if (line.label == null || line.label.isEmpty()) {
                continue;
            }
            boolean atLeft = line.position != LimitLine.LimitLabelPosition.RIGHT_TOP;
            boolean above = line.position != LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            p.setColor(line.textColor);
            p.setTextSize(chart.dp(line.textSize));
            p.setTextAlign(atLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            float gap = chart.dp(4) + chart.dp(line.lineWidth) / 2;
            c.drawText(line.label, atLeft ? r.left + chart.dp(line.xOffset) : r.right - chart.dp(line.xOffset),
                    above ? y - gap : y + gap - p.ascent(), p);
        }
    }
}
