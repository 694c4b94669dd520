/*
 * Draws a circular progress ring: a full background circle, an arc for progress out of max, and,
 * while pressed, a second arc for the long-press animation. The ring radius is half the view width
 * minus half of trackWidth plus ringWidth, which keeps the strokes inside the view. An internal
 * ValueAnimator counts longClickProgress from 0 to longClickMax and redraws at each step. When the
 * animator ends or is cancelled, pressed is cleared. Colors and widths come from resources and dp
 * values at construction, and setters can replace them.
 */
package com.sollelia.activitys.main.training.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

/**
 * 圆形进度条，按下时可额外绘制长按进度
 * */
public class KongyanCDProgressView extends View {

    /**
     * 圆形进度条起始角度
     */
    private float startAngle = 270;

    /**
     * 圆形底色条
     */
    private int trackColor;

    /**
     * 圆形底色条宽度
     */
    private int trackWidth;

    /**
     * 圆形进度条
     */
    private int progressColor;

    /**
     * 按下时圆形进度条
     */
    private int pressedColor;

    /**
     * 进度条宽度
     */
    private int progressWidth;

    /**
     * 长按进度条颜色
     */
    private int longClickColor;

    /**
     * 长按进度条宽度
     */
    private int longClickWidth;

    /**
     * 两道杠的厚度，trackWidth, ringWidth共同决定圆形外边框大小
     */
    private int ringWidth;

    /**
     * 圆形进度条进度
     */
    private float progress;

    /**
     * 最大值
     */
    private int max = 100;
    /**
     * 记录按钮按下状态
     */
    private boolean pressed = false;
    /**
     * 圆形进度条方向,
     */
    private boolean clockwise = true;
    /**
     * 长按条进度，长按结束进度
     */
    private int longClickMax = 100;
    /**
     * Current long-press value, from 0 to longClickMax, driven by the animator.
     */
    private int longClickProgress = 0;

    private ValueAnimator animator;
    /**
     * 画笔
     */
    private Paint paint;

    public KongyanCDProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {
        paint = new Paint();

        trackColor = ContextCompat.getColor(context, R.color.track);
        progressColor = ContextCompat.getColor(context,R.color.progress);
        pressedColor = ContextCompat.getColor(context,R.color.pressed);
        longClickColor = ContextCompat.getColor(context,R.color.longclick);

        trackWidth = AppUtils.dpToPx(context, 1.0F);
        ringWidth = AppUtils.dpToPx(context, 2.0F);
        progressWidth = AppUtils.dpToPx(context, 1.0F);
        longClickWidth = AppUtils.dpToPx(context, 2.0F);

        // Built once with the range 0 to longClickMax (100). The update listener cancels it as
        // soon as pressed is false.
        animator = ValueAnimator.ofInt(0, longClickMax);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (!pressed) {
                    // 长按过程中手指抬起，取消长按动画
                    animator.cancel();
                }
                int progress = (int) valueAnimator.getAnimatedValue();
                setLongClickProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // onAnimationEnd also runs after cancel(), so both a finished and an interrupted
                // long press clear pressed and redraw without the long-press arc.
                pressed = false;
                postInvalidate();
            }
        });
    }

    /**
     * postInvalidate lets this run from the animator callback or from any thread.
     */
    private void setLongClickProgress(int progress) {
        this.longClickProgress = progress;
        postInvalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * 绘制圆环与进度
     *
     * @param canvas 绘制画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int centre = getWidth() / 2; // 获取圆心的x坐标
        final int centreY = getHeight() / 2; // 获取圆心的y坐标
        // The radius comes from the width only, so in a view taller than it is wide the circle is
        // still sized by the width.
        int radius = centre; // 圆环的半径
        paint.setAntiAlias(true);

        // Example: with width 200, trackWidth 3 and ringWidth 6, r is 4.5 and the ring radius m is
        // 100 - 4.5 = 95.5.
        float r = (trackWidth + ringWidth) / 2f;
        float m = (radius - r);

        // 画出圆环
        paint.setStrokeWidth(trackWidth); // 设置圆环的宽度
        paint.setColor(trackColor); // 设置圆环底色的颜色
        paint.setStyle(Paint.Style.STROKE); // 设置空心
        canvas.drawCircle(centre, centreY, m, paint); // 去掉两条杠的长度

        // 绘制圆形进度条
        paint.setStrokeWidth(progressWidth);
        if (pressed) {
            paint.setColor(pressedColor);
        } else {
            paint.setColor(progressColor);
        }
        // At or above max the progress is a full circle, and zero or negative progress draws
        // nothing. With max 0, any non-negative progress takes the full-circle branch.
        if (progress >= max) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centre, centreY, m, paint);
        } else if (progress > 0) {
            // The arc bounds are inset by r on each side, which matches radius m in a square view;
            // a width of 200 gives bounds from 4.5 to 195.5.
            RectF oval2 = new RectF(r, r, getWidth() - r, getHeight() - r);
            // progress is a float, so the angle keeps fractions: 25 of 100 gives 90 degrees. It
            // starts at startAngle 270, the top of the circle, and the sweep is negated to run
            // counter-clockwise.
            float sweepAngle = progress * 360 / max;
            if (!clockwise) {
                sweepAngle *= -1;
            }
            canvas.drawArc(oval2, startAngle, sweepAngle, false, paint);
        }

        // 绘制长按计时
        if (pressed && longClickProgress > 0) {
            paint.setColor(longClickColor);
            paint.setStrokeWidth(longClickWidth);
            RectF oval3 = new RectF(r, r, getWidth() - r, getHeight() - r);
            // Both operands are ints, so the angle is truncated before conversion: 33 of 100 gives
            // 11880 / 100 = 118 degrees.
            float sweepAngle = longClickProgress * 360 / longClickMax;
            if (!clockwise) {
                sweepAngle *= -1;
            }
            canvas.drawArc(oval3, startAngle, sweepAngle, false, paint);
        }
    }

    /**
     * 设置长按动画颜色
     * @param color
     */
    public void setLongclickColor(int color) {
        this.longClickColor = color;
    }

    /**
     * 设置圆形进度条最大值
     *
     * @param max
     */
    public void setMax(int max) {
        // Does not redraw; the new max applies at the next draw.
        this.max = max;
    }

    /**
     * 设置圆形进度条进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * 设置圆形进度条颜色
     * @param progressColor
     */
    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * 圆形进度条线条宽度
     * @param trackWidth
     */
    public void setProgressTrackWidth(int trackWidth) {
        // Changes progressWidth, the stroke of the progress arc; the background ring keeps
        // trackWidth.
        this.progressWidth = trackWidth;
    }

    /**
     * 设置圆形进度条起始角度
     *
     * @param startAngle
     */
    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    /**
     * 设置圆形底色条线条宽度
     * @param trackWidth
     */
    public void setTrackWidth(int trackWidth) {
        // Also changes r, and with it the ring radius and arc inset, at the next draw.
        this.trackWidth = trackWidth;
    }

    public void setOnCDProgressListener(CDProgressListener listener) {
    }
    public interface CDProgressListener {
    }

}
