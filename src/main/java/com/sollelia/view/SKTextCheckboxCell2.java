/*
 * Builds a tappable row with a title, a subtitle, a top divider and a CheckBox, and implements
 * Checkable by delegating the checked state to that CheckBox. A tap reaches performClick, which
 * calls toggle; toggle flips the box and then notifies the single CheckedChangeListener with the
 * new state. Setting the state through setChecked, or through the isSelected attribute in the XML
 * constructor, changes the box without notifying. Both constructors run initView first to inflate
 * sk_text_checkbox_cell2 and cache the children, and the XML constructor then applies CustomView
 * attributes for the checkbox image, initial state, divider and texts.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class SKTextCheckboxCell2 extends RelativeLayout implements Checkable {
    public TextView titleText;
    public TextView subtitleText;
    private CheckBox checkBox;
    /**
     * Holds at most one listener, and it is called only from toggle.
     */
    private CheckedChangeListener checkedChangeListener;
    private View topSplit;
    private Context context;

    public SKTextCheckboxCell2(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context  = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.sk_text_checkbox_cell2, this, true);
        titleText = (TextView) findViewById(R.id.titleText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);
        checkBox = (CheckBox) findViewById(R.id.checkBox);
        topSplit = (View) findViewById(R.id.topSplit);

        // Registering a click listener, even an empty one, makes the row clickable, so taps are
        // delivered to performClick.
        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public boolean performClick() {
        // The toggle happens before super.performClick, so the state has already changed when the
        // click listener and accessibility events run.
        toggle();
        return super.performClick();
    }
    public void setCheckboxDrawable(int res){
        // Puts the drawable to the right of the CheckBox label and replaces the standard button
        // with a transparent drawable, so only this image shows; it is sized to its minimum width
        // and height because setCompoundDrawables uses the given bounds.
        Drawable d = ContextCompat.getDrawable(context, res);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        checkBox.setCompoundDrawables(null, null, d, null);
        checkBox.setButtonDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the call when the state already matches, so setting the same value again does
        // nothing.
        if (checked != isChecked()) {
            checkBox.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        // The listener receives isChecked() read after the change, e.g. a row that was unchecked
        // reports true.
        setChecked(!isChecked());
        if (checkedChangeListener != null){
            checkedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(SKTextCheckboxCell2 checkedCell, boolean isChecked);
    }
    public void setTopSplitVisibility(int visibility) {
        topSplit.setVisibility(visibility);
    }

    public void setTopSplitLeftPadding(int padding) {
        // Changes the divider's left margin in pixels; the cast throws ClassCastException if
        // topSplit's layout params are not RelativeLayout.LayoutParams, and setLayoutParams
        // requests a relayout.
        RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
        layout.leftMargin = padding;
        topSplit.setLayoutParams(layout);
    }

    public SKTextCheckboxCell2(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must come first, since the attribute code below writes to the views it caches.
        initView(context);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // Same steps as setCheckboxDrawable, driven by the XML attribute.
        if (arr.hasValue(R.styleable.CustomView_checkboxBackground)) {
            int res = arr.getResourceId(R.styleable.CustomView_checkboxBackground, 0);
            Drawable d = ContextCompat.getDrawable(context, res);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            checkBox.setCompoundDrawables(null, null, d, null);
            checkBox.setButtonDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
        }

        // Absent isSelected counts as false; the CheckBox is set directly rather than through
        // toggle, so no listener is involved.
        boolean selected = arr.getBoolean(R.styleable.CustomView_isSelected, false);
        checkBox.setChecked(selected);

        // Absent isTopSplit counts as false, so the divider is GONE unless the XML sets it.
        boolean topSplitVisible = arr.getBoolean(R.styleable.CustomView_isTopSplit, false);

        if (topSplitVisible) {
            topSplit.setVisibility(View.VISIBLE);
        } else {
            topSplit.setVisibility(View.GONE);
        }
        if (arr.hasValue(R.styleable.CustomView_splitStartMargin)) {
            RelativeLayout.LayoutParams layout =  (LayoutParams) topSplit.getLayoutParams();
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_splitStartMargin, 0);
            layout.leftMargin = dimens;
            topSplit.setLayoutParams(layout);
        }

        titleText.setText(arr.getString(R.styleable.CustomView_primaryText));
        if (arr.hasValue(R.styleable.CustomView_primaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_primaryTextSize, 0);
            // The pixel size from getDimensionPixelSize is applied with COMPLEX_UNIT_PX so it is
            // not scaled again.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_primaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_primaryTextColor, 0);
            titleText.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_paddingLeft)) {
            int left = arr.getDimensionPixelSize(R.styleable.CustomView_paddingLeft, 0);
            // Only the left padding comes from the attribute; the other three are reset to 0.
            titleText.setPadding(left,0,0,0);
        }

        subtitleText.setText(arr.getString(R.styleable.CustomView_secondaryText));
        if (arr.hasValue(R.styleable.CustomView_secondaryTextSize)) {
            int dimens = arr.getDimensionPixelSize(R.styleable.CustomView_secondaryTextSize, 0);
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimens);
        }
        if (arr.hasValue(R.styleable.CustomView_secondaryTextColor)) {
            int colorRes = arr.getResourceId(R.styleable.CustomView_secondaryTextColor, 0);
            subtitleText.setTextColor(ContextCompat.getColor(context, colorRes));
        }
        if (arr.hasValue(R.styleable.CustomView_drawableLeftPrimaryText)) {
            int res = arr.getResourceId(R.styleable.CustomView_drawableLeftPrimaryText, 0);
            Drawable d = ContextCompat.getDrawable(context, res);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            titleText.setCompoundDrawables(d, null, null, null);
            // The gap between the drawable and the title defaults to 0 if
            // drawablePaddingPrimaryText is absent.
            int drawablePadding = arr.getDimensionPixelSize(R.styleable.CustomView_drawablePaddingPrimaryText, 0);
            titleText.setCompoundDrawablePadding(drawablePadding);
        }
        // Releases the TypedArray; it must not be read afterwards.
        arr.recycle();

    }
}
