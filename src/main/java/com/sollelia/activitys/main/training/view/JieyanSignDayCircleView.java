/*
 * Draws one day marker whose look depends on a state code set through setState. CODE_1 and CODE_2
 * draw an outlined ring with a center dot. CODE_2 also adds a colored arc for its fractional
 * progress and colors the dot. CODE_3 draws the checked bitmap, and every other state draws the
 * missed bitmap. Colors, bitmaps and dp sizes are resolved once per instance in initResources,
 * which both constructors call before any drawing.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import app.model.ItemSlot;
import util.AppUtils;

public class JieyanSignDayCircleView extends View {

    private int strokeWidth;
    private int dotRadius;
    private int strokeColor;
    private int progressColor;
    private int bitmapInset;
    private Bitmap checkedBitmap;
    private Bitmap missedBitmap;
    /**
     * Starts at -1, which matches no code, so an unbound view draws the missed bitmap.
     */
    private int state = -1;
    /**
     * Treated as a fraction of a full turn, so 1.0 sweeps 360 degrees.
     */
    private float progress;

    private void initResources(Context context) {
        strokeColor = ContextCompat.getColor(context, R.color.ts_black_mild);
        progressColor = ContextCompat.getColor(context, R.color.ts_exhale_stroke);
        checkedBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.inhale_done);
        missedBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.inhale_out);
        strokeWidth = AppUtils.dpToPx(context, 1);
        dotRadius = AppUtils.dpToPx(context, 3);
        bitmapInset = AppUtils.dpToPx(context, 1);
    }

    public JieyanSignDayCircleView(Context context) {
        super(context);
        initResources(context);
    }

    public JieyanSignDayCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public void setState(int state, float weight) {
        // A repeat call with the same state and weight skips the redraw. postInvalidate can be
        // called from threads other than the UI thread.
        if (this.state == state && this.progress == weight) return;
        this.state = state;
        this.progress = weight;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (state == ItemSlot.CODE_1 || state == ItemSlot.CODE_2) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The stroke is inset by half its width so it is not clipped at the edges. A 3px
            // stroke gives an inset of 1 because the int cast truncates 1.5.
            int inset = (int) (paint.getStrokeWidth() / 2);
            RectF rectF = new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
            //circle
            canvas.drawArc(rectF, 270, 360, false, paint);
            if (state == ItemSlot.CODE_2) {
                if (progress > 0) {
                    paint.setColor(progressColor);
                    // The arc starts at 270 degrees, the top, and sweeps progress * 360. For
                    // example, 0.25 draws a 90-degree arc. A weight of 0 skips the arc, leaving
                    // only the base ring.
                    canvas.drawArc(rectF, 270, progress * 360, false, paint);
                }
            }
            //dot in center
            if (state == ItemSlot.CODE_2) {
                paint.setColor(progressColor);
            } else {
                paint.setColor(strokeColor);
            }
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, dotRadius, paint);
        } else {
            // The bitmap is scaled into the view bounds minus bitmapInset on each side, whatever
            // the source size.
            Rect dstRect = new Rect(bitmapInset, bitmapInset, getWidth() - bitmapInset, getHeight() - bitmapInset);
            if (state == ItemSlot.CODE_3) {
                Rect rect = new Rect(0, 0, checkedBitmap.getWidth(), checkedBitmap.getHeight());
                canvas.drawBitmap(checkedBitmap, rect, dstRect, paint);
            } else {
                Rect rect = new Rect(0, 0, missedBitmap.getWidth(), missedBitmap.getHeight());
                canvas.drawBitmap(missedBitmap, rect, dstRect, paint);
            }
        }
    }
}
