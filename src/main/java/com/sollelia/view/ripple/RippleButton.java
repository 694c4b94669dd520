/*
 * A button that draws a translucent circle growing from the touch point on each press.
 * onTouchEvent records the centre and sets pressed, and dispatchDraw grows the radius by 35 px
 * every 10 ms until it passes maxRadius. An UP that arrives while the ripple is still growing is
 * held back as a copy and replayed through dispatchTouchEvent once drawing sees the circle
 * finished, so the click fires after the animation. rippleFinished, cancelled and lastEvent carry
 * this handshake between the two methods.
 */
package com.sollelia.view.ripple;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public class RippleButton extends AppCompatButton {
	private float maxRadius = 0;
	private Paint paint;
	private float radius = 0;
	private float centerX = 0;
	private float centerY = 0;
	private boolean rippleFinished = false;
	private boolean pressed = false;
	private boolean cancelled = false;
	private int width;
	private int height;
	protected MotionEvent lastEvent;

	public RippleButton(Context context) {
		super(context);
		this.initPaint();
	}

	public RippleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initPaint();
	}

	private void reset() {
		pressed = false;
		this.maxRadius = 0;
		this.radius = 0;
		this.centerX = 0;
		this.centerY = 0;
	}

	private void computeMaxRadius() {
		if (this.width >= this.height) {
			// Only the longer side counts: the radius reaches the farther end of that side, plus
			// 20 px. E.g. width 300, height 100, touch at x 50: 300 - 50 + 20 = 270.
			if (this.centerX <= this.width / 2) {
				this.maxRadius = this.width - this.centerX;
			} else {
				this.maxRadius = this.centerX;
			}
		} else {
			if (this.centerY <= this.height / 2) {
				this.maxRadius = this.height - this.centerY;
			} else {
				this.maxRadius = this.centerY;
			}
		}
		this.maxRadius += 20;
	}

	public void initPaint() {
		this.paint = new Paint();
		this.paint.setColor(Color.BLACK);
		this.paint.setAlpha(50);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (this.pressed) {
			canvas.save();
			// Clipping keeps the circle inside the button's bounds.
			canvas.clipRect(0, 0, this.width, this.height);
			canvas.drawCircle(centerX, centerY, this.radius, this.paint);
			canvas.restore();
			if (this.radius <= this.maxRadius) {
				this.radius += 35;
				this.postInvalidateDelayed(10);
			} else {
				// Reaching here with rippleFinished false means the ripple ended before UP;
				// setting it lets that later UP pass straight through.
				if (!rippleFinished) {
					this.rippleFinished = true;
				} else if (this.lastEvent != null) {
					MotionEvent held = this.lastEvent;
					this.lastEvent = null;
					// rippleFinished is true now, so onTouchEvent resets the ripple and passes the
					// replayed UP to the button, which delivers the click; the copy from
					// MotionEvent.obtain is recycled afterwards.
					this.dispatchTouchEvent(held);
					held.recycle();
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.width = w;
		this.height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.centerX = event.getX();
			this.centerY = event.getY();
			this.pressed = true;
			this.cancelled = false;
			this.computeMaxRadius();
			this.postInvalidateDelayed(10);
			break;
		case MotionEvent.ACTION_UP:
			if (rippleFinished || cancelled) {
				rippleFinished = false;
				this.reset();
				this.postInvalidate();
			} else {
				this.rippleFinished = true;
				this.cancelled = false;
				this.lastEvent = MotionEvent.obtain(event);
				// Consuming the UP here delays the click until the replay.
				return true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Clears the ripple at once, and cancelled lets a later UP go straight through.
			this.cancelled = true;
			this.reset();
			this.postInvalidate();
			break;
		}
		return super.onTouchEvent(event);
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

}
