/*
 * Draws a text view with up to four sized drawables grouped tightly around the text rather than at
 * the view edges. The constructor forces centred gravity and reads each drawable's image, width
 * and height from attributes. onDraw calls translateCanvas to shift the canvas so the text and its
 * drawables stay centred as a group. It then lets the superclass draw the text and places each
 * drawable relative to the measured text.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.sollelia.R;

public class DrawableTextView extends AppCompatTextView {

  private static final int LEFT = 0;
  private static final int TOP = 1;
  private static final int RIGHT = 2;
  private static final int BOTTOM = 3;

  /**
   * Indexed by LEFT, TOP, RIGHT and BOTTOM. Sizes default to 0 when an attribute is missing, which
   * gives that drawable empty bounds.
   */
  private Drawable[] drawables = new Drawable[4];
  private int[] drawableWidths = new int[4];
  // 当前bitmap高度
  private int[] drawableHeights = new int[4];

  public DrawableTextView(Context context) {
    this(context, null);
  }

  public DrawableTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // 强制设置 textView 的 gravity 为 center
    setGravity(Gravity.CENTER);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DrawableTextView);
    drawables[LEFT] = a.getDrawable(R.styleable.DrawableTextView_leftDrawable);
    drawables[TOP] = a.getDrawable(R.styleable.DrawableTextView_topDrawable);
    drawables[RIGHT] = a.getDrawable(R.styleable.DrawableTextView_rightDrawable);
    drawables[BOTTOM] = a.getDrawable(R.styleable.DrawableTextView_bottomDrawable);

    drawableWidths[LEFT] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableWidth, 0);
    drawableWidths[TOP] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableWidth, 0);
    drawableWidths[RIGHT] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableWidth, 0);
    drawableWidths[BOTTOM] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableWidth, 0);

    drawableHeights[LEFT] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_leftDrawableHeight, 0);
    drawableHeights[TOP] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_topDrawableHeight, 0);
    drawableHeights[RIGHT] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_rightDrawableHeight, 0);
    drawableHeights[BOTTOM] = a
        .getDimensionPixelSize(R.styleable.DrawableTextView_bottomDrawableHeight, 0);

    a.recycle();
  }

  // 根据 drawable 位置修改画布中心
  private void translateCanvas(Canvas canvas, int drapWidth) {
    // Shifts by half of what sits on one side of the text. A 40 px left drawable with padding 8
    // gives dx 24, so the text moves right to balance the 48 px block on its left. With both left
    // and right drawables, the shift is half their width difference and the padding cancels out.
    int dx = 0;
    int dy = 0;

    if (drawables[LEFT] != null && drawables[RIGHT] != null) {
      dx = (drawableWidths[LEFT] - drawableWidths[RIGHT]) / 2;
    } else if (drawables[LEFT] != null) {
      dx = (drawableWidths[LEFT] + drapWidth) / 2;
    } else if (drawables[RIGHT] != null) {
      dx = -(drawableWidths[RIGHT] + drapWidth) / 2;
    }

    if (drawables[TOP] != null && drawables[BOTTOM] != null) {
      dy = (drawableHeights[TOP] - drawableHeights[BOTTOM]) / 2;
    } else if (drawables[TOP] != null) {
      // The vertical cases reuse the same padding argument, applied to drawable heights.
      dy = (drawableHeights[TOP] + drapWidth) / 2;
    } else if (drawables[BOTTOM] != null) {
      dy = -(drawableHeights[BOTTOM] + drapWidth) / 2;
    }

    canvas.translate(dx, dy);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int dp = getCompoundDrawablePadding();
    // 根据 drawable 位置，修改translate
    translateCanvas(canvas, dp);

    // 绘制文字
    super.onDraw(canvas);

    // 计算文案的中心
    float contentCenterX = (getWidth() + getPaddingLeft() - getPaddingRight()) / 2;
    float contentCenterY = (getHeight() + getPaddingTop() - getPaddingBottom()) / 2;

    // 计算文本的 frame
    String text = getText().toString().isEmpty() ? getHint().toString() : getText().toString();
    float textWidth = getPaint().measureText(text);
    Paint.FontMetrics fm = getPaint().getFontMetrics();
    float textHeight = fm.descent - fm.ascent;

    // The left offset includes the drawable's own width because bounds grow rightward from their
    // left edge. The right, top and bottom offsets stop at the text plus padding.
    float leftDX = textWidth / 2 + drawableWidths[LEFT] + dp;
    float rightDX = textWidth / 2 + dp;
    float topDY = textHeight / 2 + dp;
    float bottomDY = textHeight / 2 + dp;

    // left
    if (drawables[LEFT] != null) {
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;

      left = (int) (contentCenterX - leftDX);
      top = (int) (contentCenterY - drawableHeights[LEFT] / 2);
      right = left + drawableWidths[LEFT];
      bottom = top + drawableHeights[LEFT];
      drawables[LEFT].setBounds(left, top, right, bottom);

      // Drawables are drawn on the translated canvas after the text, so they share the text's
      // shift.
      canvas.save();
      drawables[LEFT].draw(canvas);
      canvas.restore();
    }

    // right
    if (drawables[RIGHT] != null) {
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;

      left = (int) (contentCenterX + rightDX);
      top = (int) (contentCenterY - drawableHeights[RIGHT] / 2);
      right = left + drawableWidths[RIGHT];
      bottom = top + drawableHeights[RIGHT];
      drawables[RIGHT].setBounds(left, top, right, bottom);

      canvas.save();
      drawables[RIGHT].draw(canvas);
      canvas.restore();
    }

    // top
    if (drawables[TOP] != null) {

      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;

      left = (int) (contentCenterX - drawableWidths[TOP] / 2);
      top = (int) (contentCenterY - topDY);
      right = left + drawableWidths[TOP];
      // Here bottom is computed upward and passed to setBounds as the top edge. The drawable
      // therefore spans from topDY plus its height above the centre down to topDY above it.
      bottom = top - drawableHeights[TOP];
      drawables[TOP].setBounds(left, bottom, right, top);

      canvas.save();
      drawables[TOP].draw(canvas);
      canvas.restore();
    }

    // bottom
    if (drawables[BOTTOM] != null) {
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;

      left = (int) (contentCenterX - drawableWidths[BOTTOM] / 2);
      top = (int) (contentCenterY + bottomDY);
      right = left + drawableWidths[BOTTOM];
      bottom = top + drawableHeights[BOTTOM];
      drawables[BOTTOM].setBounds(left, top, right, bottom);

      canvas.save();
      drawables[BOTTOM].draw(canvas);
      canvas.restore();
    }
  }

}
