/*
 * Vertical button made of an icon above a text label, built in code and set up from XML
 * attributes; its icon switches to a pressed image while touched. The constructor runs init to
 * create and add both children. It then reads the styleable attributes for icon size and margins,
 * the two icon resources, and the label's text, size and color. The touch listener reads
 * normalResId and pressedResId when each event arrives.
 */
package com.sollelia.view.imageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

@SuppressLint({"Recycle", "ClickableViewAccessibility"})
public class SKImageButton extends LinearLayout {
	public ImageView icon;
	public TextView label;
	int normalResId;
	int pressedResId;

	public SKImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
		// The cast holds because init gave the icon LinearLayout params; the WRAP_CONTENT values
		// stay when the size attribute is absent.
		LinearLayout.LayoutParams params = (LayoutParams) icon.getLayoutParams();
		// the same size attribute is used for both width and height
		params.width = typedArray.getDimensionPixelSize(13, params.width);
		params.height = typedArray.getDimensionPixelSize(13, params.height);
		// Missing margin attributes fall back to 0.
		params.topMargin = typedArray.getDimensionPixelOffset(10, 0);
		params.bottomMargin = typedArray.getDimensionPixelOffset(9, 0);
		icon.setLayoutParams(params);
		// Both icon ids default to 0 when their attribute is absent.
		normalResId = typedArray.getResourceId(12, 0);
		pressedResId = typedArray.getResourceId(11, 0);

		icon.setImageResource(normalResId);
		label.setText(typedArray.getString(35));
		// The default is 12sp converted to pixels, so the size is always applied in px; at a
		// scaled density of 2 the default becomes 24px.
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(38,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics())));
		// Without the attribute, the color comes from a color resource through ContextCompat.
		label.setTextColor(typedArray.getColor(36, ContextCompat.getColor(context, 2131100579)));
		typedArray.recycle();
	}

	private void init(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// touchListener is a field initialised before this constructor body runs, so it is not
		// null here.
		setOnTouchListener(touchListener);
		icon = new ImageView(context);
		icon.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label = new TextView(context);
		label.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		label.setGravity(Gravity.CENTER_HORIZONTAL);
		// The icon is added first, so it sits above the label in the vertical layout.
		addView(icon);
		addView(label);
	}

	// Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL swap the icon. Returning false leaves the event to normal
	// view handling, so click listeners still fire.
	public View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				icon.setImageResource(pressedResId);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				icon.setImageResource(normalResId);
			}
			return false;
		}
	};
}
