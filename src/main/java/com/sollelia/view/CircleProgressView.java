/*
 * Draws a ring progress indicator in four layers: a filled outer circle, an arc covering
 * progress/max of the ring, a filled inner circle that hollows out the centre, and an optional
 * centred percentage label. Most setters only store values for the next onDraw. setProgress also
 * requests a redraw, and animateProgress drives setProgress from 0 to a target over a given time.
 */
package com.sollelia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import util.AppUtils;

import com.sollelia.R;

import java.text.DecimalFormat;

public class CircleProgressView extends View {

  private Context context;
  private Paint paint;
  private int outRadius, inRadius;
  private int textColor = Color.rgb(20, 131, 214);

  //默认的内圆颜色
  private int innerColor = Color.WHITE;
  //默认的外圆颜色
  private int outRdColor = Color.LTGRAY;
  //默认的进度颜色
  private int proColor = Color.rgb(20, 131, 214);
  //初始化画弧度的起始点
  private float startAngle = 270;
  //是否顺时针
  private boolean sweepClockwise = true;
  /**
   * Uses the same units as max; the drawn share is progress / max.
   */
  private float progress;
  private ValueAnimator progressAnimator;
  private int max = 100;
  private int textSize = 50;
  private boolean hasText = false;

  private Paint.FontMetrics fontMetrics;

  public CircleProgressView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  /**
   * 初始化资源
   *
   * @param context
   */
  private void init(Context context) {
    this.context = context;
    paint = new Paint();
  }

  /**
   * 设置进度
   *
   * @param progress
   * @param time
   */
  public void animateProgress(float progress, long time) {
    // Cancels any running animation so two animators never write progress at once.
    if (progressAnimator != null) {
      progressAnimator.cancel();
      progressAnimator = null;
    }
    // Each call restarts from 0 rather than from the current value; a target of 0 or below is set
    // at once without animating.
    if (progress > 0) {
      ValueAnimator anim = ValueAnimator.ofFloat(0, progress);
      progressAnimator = anim;
      anim.setDuration(time);
      anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          float curValue = (Float) animation.getAnimatedValue();
          setProgress(curValue);
        }
      });
      anim.start();
    } else {
      setProgress(0);
    }
  }

  /**
   * 获取最大进度
   *
   * @return
   */
  public int getMax() {
    return this.max;
  }


  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int cx = getWidth() / 2;
    int cy = getHeight() / 2;

    paint.setAntiAlias(true);
    paint.setColor(this.outRdColor);
    canvas.drawCircle(cx, cy, this.outRadius, paint);

    paint.setColor(this.proColor);
    // The stroke width equals the ring thickness and the oval is inset by half of it, so the
    // stroke fills exactly from inRadius to outRadius. With outRadius 100 and inRadius 80, the
    // stroke is 20, the inset is 10 and the oval radius is 90.
    paint.setStrokeWidth(this.outRadius - this.inRadius);
    paint.setStyle(Paint.Style.STROKE);
    int off = (int) (paint.getStrokeWidth() / 2);
    RectF oval = new RectF(cx - outRadius + off, cy - outRadius + off, cx + outRadius
        - off, cy + outRadius - off);
    // Progress 25 of max 100 sweeps 90 degrees from startAngle. A start of 270 is the top, since
    // canvas angles run clockwise from the right.
    float rp = this.progress * 360.0f / this.max;
    if (!sweepClockwise) {
      rp *= -1.0f;
    }
    canvas.drawArc(oval, startAngle, rp, false, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(this.innerColor);
    canvas.drawCircle(cx, cy, this.inRadius, paint);

    // The label is drawn only while hasText is false, so setHideText(true) suppresses it.
    if (!this.hasText) {
      paint.setColor(this.textColor);
      paint.setStrokeWidth(5);
      paint.setTextSize(this.textSize);
      paint.setTypeface(AppUtils.getRobotoCondensedFont(context));
      this.fontMetrics = paint.getFontMetrics();
      float percent = (float) (this.progress * 1.0 / this.max * 100);
      String text;
      // Precision depends on size: 0.5 gives "0.50", 5 gives "5.00", 42.37 gives "42.4", and 100
      // or more shows as 100.
      if (percent == 0) {
        text = String.valueOf(0) + getResources().getText(R.string.percent);
      } else if (percent < 1) {
        DecimalFormat df = new DecimalFormat("0.00");
        text = df.format(percent) + getResources().getText(R.string.percent);
      } else if (percent < 10) {
        DecimalFormat df = new DecimalFormat("#.00");
        text = df.format(percent) + getResources().getText(R.string.percent);
      } else if (percent >= 100) {
        text = String.valueOf(100) + getResources().getText(R.string.percent);
      } else {
        DecimalFormat df = new DecimalFormat("#.0");
        text = df.format(percent) + getResources().getText(R.string.percent);
      }
      float tx = cx - paint.measureText(text) / 2;
      // Puts the baseline half the text height below the centre minus the descent, so the glyphs
      // sit vertically centred.
      float baseline = getHeight() / 2 - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2;
      canvas.drawText(text, tx, baseline, paint);
    }
  }

  /**
   * 设置在进度条中间是否显示进度
   *
   * @param hasText
   */
  public void setHideText(boolean hasText) {
    this.hasText = hasText;
  }

  /**
   * 设置内圆的半径
   *
   * @param inRadius
   */
  public void setInRadius(int inRadius) {
    this.inRadius = inRadius;
  }

  /**
   * 设置内圆的颜色
   *
   * @param inRColor
   */
  public void setInRdColor(int inRColor) {
    this.innerColor = inRColor;

  }

  /**
   * 设置进度最大值
   *
   * @param max
   */
  public void setMax(int max) {
    this.max = max;
  }

  /**
   * 设置外圆的半径
   *
   * @param outRadius
   */
  public void setOutRadius(int outRadius) {
    this.outRadius = outRadius;
  }

  /**
   * 设置外圆的颜色
   *
   * @param outRColor
   */
  public void setOutRdColor(int outRColor) {
    this.outRdColor = outRColor;
  }

  /**
   * 设置进度
   *
   * @param progress
   */
  public void setProgress(float progress) {
    // postInvalidate lets animator callbacks, or code off the UI thread, request the redraw.
    this.progress = progress;
    postInvalidate();
  }

  /**
   * 设置进度条颜色
   *
   * @param proColor
   */
  public void setProgressColor(int proColor) {
    this.proColor = proColor;
  }

  /**
   * 设置初始点的位置
   *
   * @param start
   */
  public void setStartAngle(float start) {
    this.startAngle = start;
  }

  public void setSweepClockwise(boolean clockwise) {
    sweepClockwise = clockwise;
  }

  public void setTextColor(int color) {
    this.textColor = color;
  }

  public void setTextSize(int textSize) {
    this.textSize = textSize;
  }

}
