/*
 * Stand-in for MPAndroidChart's LimitLine (com.github.mikephil.charting.components), a library no
 * registry serves: a small replacement with only the members this app calls. YAxis draws it.
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** A labelled line across the chart at one value of the y axis. */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP }

    final float limit;
    final String label;
    float lineWidth = 2f;
    int lineColor = Color.rgb(237, 91, 91);
    /** Dash length, gap and phase in dp, or null for a solid line. */
    float[] dash;
    LimitLabelPosition position = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dash = new float[] { lineLength, spaceLength, phase };
    }

    public void setLabelPosition(LimitLabelPosition position) {
        this.position = position;
    }
}
