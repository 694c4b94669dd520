/*
 * Draws download progress as a white ring arc that starts at twelve o'clock and sweeps clockwise;
 * setProgress stores the value and requests a redraw, and onDraw recomputes the geometry from the
 * current size each time.
 */
package com.sollelia.activitys.viewimage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

@SuppressLint("DrawAllocation")
public class RoundProgressBar extends View {
    private Paint paint;
    private int color;
    private float strokeWidth;
    private int centerX;
    private int centerY;
    private float radius;
    private int maxProgress = 100;
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context, attrs);
    }

    private void initPaint(Context context, AttributeSet attrs) {
        color = ContextCompat.getColor(context, R.color.white);
        strokeWidth = AppUtils.dpToPx(context, 4.0F);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // Radius comes from the width alone and is inset by half the stroke so the whole stroke
        // stays inside the view; a 100 px wide view with an 8 px stroke gets radius 46.
        radius = getWidth() / 2 - strokeWidth / 2;

        // A progress of 0 or less draws nothing.
        if (this.progress > 0) {
            RectF oval = new RectF();
            oval.left = centerX - radius;
            oval.top = centerY - radius;
            oval.right = centerX - radius + radius * 2;
            oval.bottom = centerY - radius + radius * 2;
            // Sweep is the fraction of maxProgress in degrees: progress 25 of 100 gives 90, an arc
            // from -90 (the top) to the three o'clock position.
            float angle = (float) this.progress / (float) this.maxProgress * 360f;
            canvas.drawArc(oval, -90, angle, false, paint);
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // postInvalidate schedules the redraw and may be called off the UI thread.
        postInvalidate();
    }
}
