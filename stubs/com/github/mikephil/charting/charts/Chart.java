/*
 * Stand-in for MPAndroidChart's Chart and BarLineChartBase (com.github.mikephil.charting.charts),
 * a library no registry serves: a small replacement with only the members this app calls. It draws
 * the axes, grid, limit lines, legend and the data sets it is given; it takes no touch input.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;

import java.util.List;

/** A chart view with an x axis, a left and a right y axis; data values map into the content rectangle. */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean drawGridBackground, drawBarShadow;
    private final RectF content = new RectF();

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    public T getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** Draws a grey column behind each bar. */
    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public boolean isDrawBarShadowEnabled() {
        return drawBarShadow;
    }

    // This replacement takes no touch input (no highlighting, dragging or scaling), so these
    // switches have nothing to turn on or off.

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** The area inside the axes where the data is drawn. */
    public RectF getContentRect() {
        return content;
    }

    public float toPixelX(float x) {
        return content.left + (x - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * content.width();
    }

    /** Every data set is drawn against the left axis. */
    public float toPixelY(float y) {
        return axisLeft.toPixel(content, y);
    }

    /** The data sets in the order they are drawn. */
    protected List<? extends DataSet<?>> drawnSets() {
        return data.getDataSets();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            Paint p = fresh();
            p.setColor(Color.rgb(247, 189, 51));
            p.setTextSize(dp(12));
            p.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("暂无图表数据", getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());

        float pad = dp(8);
        float top = pad + (legend.isEnabled() ? legend.draw(null, this, fresh(), data, getWidth(), pad) : 0);
        float[] xLabels = xAxis.isEnabled() ? xAxis.labelExtent(this, fresh()) : new float[2];
        content.set(Math.max(pad + axisLeft.requiredWidth(this, fresh()), pad + xLabels[0] / 2), top,
                getWidth() - Math.max(pad + axisRight.requiredWidth(this, fresh()), pad + xLabels[0] / 2),
                getHeight() - pad - xLabels[1]);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        if (drawGridBackground) {
            Paint p = fresh();
            p.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, p);
        }
        xAxis.draw(canvas, this, fresh());
        axisLeft.draw(canvas, this, fresh());
        axisRight.draw(canvas, this, fresh());
        canvas.save();
        canvas.clipRect(content);
        for (DataSet<?> set : drawnSets()) {
            set.draw(canvas, this, fresh());
        }
        canvas.restore();
        axisLeft.drawLimitLines(canvas, this, fresh());
        if (legend.isEnabled()) {
            legend.draw(canvas, this, fresh(), data, getWidth(), pad);
        }
    }

    private static Paint fresh() {
        return new Paint(Paint.ANTI_ALIAS_FLAG);
    }
}
