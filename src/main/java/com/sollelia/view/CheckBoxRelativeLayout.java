/*
 * Builds a tappable row with a label on the left, a checkbox on the right and an optional grey
 * second label just left of the checkbox. A tap anywhere on the row flips the checkbox, while the
 * checkbox itself takes no clicks or focus. The caller's label colour is remembered, so enabling
 * and disabling can switch between it and dark grey.
 */
package com.sollelia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;

@SuppressLint("Recycle")
public class CheckBoxRelativeLayout extends RelativeLayout {

  private Context context;
  public TextView primaryText;
  public CheckBox checkBox;
  private int textColor;
  private TextView secondaryText;

  public CheckBoxRelativeLayout(Context context) {
    super(context);
    this.initViews(context);
    this.primaryText.setTextSize(15.0F);
    this.setPadding(
        AppUtils.dpToPx(context, 10.0F), 0, AppUtils.dpToPx(context, 10.0F), 0);
  }

  public CheckBoxRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.initViews(context);
    // Indexes 35, 38 and 3 of the CustomView styleable supply the label, the label size and the
    // horizontal padding. A missing size falls back to 15 sp and missing padding to 10 dp.
    TypedArray tarr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);
    this.primaryText.setText(tarr.getString(35));
    this.primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tarr.getDimension(38,
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15.0F,
            context.getResources().getDisplayMetrics())));
    int px = tarr.getDimensionPixelSize(3, AppUtils.dpToPx(context, 10.0F));
    this.setPadding(px, 0, px, 0);
    tarr.recycle();
  }

  private void initViews(Context context) {
    this.context = context;
    // WRAP_CONTENT in both directions and vertically centred; the 40 dp right margin keeps the
    // label from running under the checkbox.
    LayoutParams params = new LayoutParams(-2, -2);
    params.addRule(15, -1);
    params.rightMargin = AppUtils.dpToPx(context, 40.0F);
    this.primaryText = new TextView(context);
    this.primaryText.setTextColor(ContextCompat.getColor(context, R.color.black));
    this.addView(this.primaryText, params);
    params = new LayoutParams(-2, -2);
    // Aligned to the parent's right edge and vertically centred.
    params.addRule(11);
    params.addRule(15, -1);
    this.checkBox = new CheckBox(context);
    this.checkBox.setChecked(false);
    // With clicks and focus off, touches fall through to the row's listener, which is the only
    // thing that toggles the state.
    this.checkBox.setClickable(false);
    this.checkBox.setFocusable(false);
    this.checkBox.setFocusableInTouchMode(false);
    // This id lets the second label be placed to the left of the checkbox.
    this.checkBox.setId(R.id.checkbox);
    this.addView(this.checkBox, params);
    // toggleListener is a field initializer, so it already has its value when the constructor
    // calls initViews.
    this.setOnClickListener(this.toggleListener);
    this.textColor = ContextCompat.getColor(context, R.color.black);
  }

  public void setChecked(boolean check) {
    this.checkBox.setChecked(check);
  }

  /**
   * Sets the outer gap: the label's left margin and the checkbox's right margin.
   */
  public void setContentPadding(int padding) {
    LayoutParams params = (LayoutParams) this.primaryText.getLayoutParams();
    params.leftMargin = padding;
    this.primaryText.setLayoutParams(params);
    params = (LayoutParams) this.checkBox.getLayoutParams();
    params.rightMargin = padding;
    this.checkBox.setLayoutParams(params);
  }

  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      this.primaryText.setTextColor(this.textColor);
    } else {
      // Disabled rows show dark grey, but textColor is kept so that re-enabling restores the
      // caller's colour.
      this.primaryText.setTextColor(ContextCompat.getColor(this.context, R.color.darkgrey));
    }

    this.checkBox.setEnabled(enabled);
  }

  public void setSecondText(String secondText) {
    // Empty or null text blanks and hides the second label if it exists; once added, the label is
    // never removed.
    if (TextUtils.isEmpty(secondText)) {
      if (this.secondaryText != null) {
        this.secondaryText.setText("");
        this.secondaryText.setVisibility(8);
      }

    } else {
      // Created on the first non-empty text, then reused.
      if (this.secondaryText == null) {
        LayoutParams params = new LayoutParams(-2, -2);
        params.addRule(15, -1);
        params.addRule(0, R.id.checkbox);
        params.rightMargin = AppUtils.dpToPx(this.context, 5.0F);
        this.secondaryText = new TextView(this.context);
        this.secondaryText.setTextColor(ContextCompat.getColor(this.context, R.color.darkgrey));
        this.addView(this.secondaryText, params);
      }

      this.secondaryText.setText(secondText);
      this.secondaryText.setVisibility(0);
    }
  }

  public void setText(String text) {
    this.primaryText.setText(text);
  }

  public void setTextColor(int color) {
    // Setting the same colour does nothing. While the row is disabled, a new colour is only stored
    // and appears once setEnabled(true) runs.
    if (this.textColor != color) {
      this.textColor = color;
      if (this.isEnabled()) {
        this.primaryText.setTextColor(this.textColor);
      } else {
        this.primaryText.setTextColor(ContextCompat.getColor(this.context, R.color.darkgrey));
      }

    }
  }

  public void setText(int resId) {
    this.primaryText.setText(resId);
  }

  android.view.View.OnClickListener toggleListener = new android.view.View.OnClickListener() {
    public void onClick(View v) {
      CheckBoxRelativeLayout.this.checkBox.setChecked(!CheckBoxRelativeLayout.this.checkBox.isChecked());
    }
  };

}
