/*
 * Compound button with an optional icon, optional text, a button label and a vip label that starts
 * hidden. Both constructors run init(), which inflates the layout and caches the label view. The
 * attribute constructor then reads the initial label from the CustomView styleable.
 */
package com.sollelia.activitys.rt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

public class ViewUserHeadButtonView extends LinearLayout {

	private TextView buttonTextView;

	public ViewUserHeadButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

		TypedArray a;
        a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
        // Attribute index 35 of CustomView supplies the label; the TypedArray is recycled right
        // after, as the framework requires.
        buttonTextView.setText(a.getString(35));
        a.recycle();
	}

	public ViewUserHeadButtonView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2131493308, this);

		buttonTextView = (TextView) findViewById(R.id.button_text);

		// The vip label starts hidden; callers show it through setVipLabelVisibility.
		setVipLabelVisibility(GONE);
	}

	public void setIconAndText(int icon, String text) {
		ImageView iconView = (ImageView) findViewById(R.id.icon_image);
		// An icon id of zero or less hides the icon, and a null or empty text hides the text view.
		if (icon > 0) {
			iconView.setImageResource(icon);
			iconView.setVisibility(VISIBLE);
		} else {
			iconView.setVisibility(GONE);
		}

		TextView textView = (TextView) findViewById(R.id.text_text);
		if (TextUtils.isEmpty(text)) {
			textView.setVisibility(GONE);
		} else {
			textView.setVisibility(VISIBLE);
			textView.setText(text);
		}
	}

	public void setButtonText(String text) {
		buttonTextView.setText(text);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// Passes the same enabled state to the inner button_layout, so the inner view follows this
		// view's state.
		findViewById(R.id.button_layout).setEnabled(enabled);
	}

	public void setVipLabelVisibility(int visibility) {
		findViewById(R.id.vip_text).setVisibility(visibility);
	}
}
