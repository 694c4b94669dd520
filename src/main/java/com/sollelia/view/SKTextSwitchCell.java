/*
 * A settings row with a title, subtitle, top divider and a SwitchCompat, exposed as a Checkable
 * whose state lives entirely in the switch. Clicking the row runs performClick, which toggles
 * through setChecked before normal click handling, so any listener set with setOnClickListener
 * sees the new state. The attribute constructor applies the same title, subtitle, divider and icon
 * attributes as the chevron cell and also sets the switch's starting state.
 */
package com.sollelia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class SKTextSwitchCell extends RelativeLayout implements Checkable {

    public interface OnCheckedChangeListener {
    }

    private Context context;

    public TextView titleText, subtitleText;

    private SwitchCompat switchView;

    private View topSplit;

    /**
     * Inflates the row's layout into this view and binds the views; each constructor calls it
     * before touching any child.
     */
    private void initView(Context context) {

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493287, this);

        titleText = (TextView) findViewById(R.id.sk_title_text);
        subtitleText = (TextView) findViewById(R.id.sk_subtitle_text);
        switchView = (SwitchCompat) findViewById(R.id.sk_switch);
        topSplit = findViewById(R.id.sk_top_split);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // The listener is ignored.
    }

    @Override
    public boolean isChecked() {
        // The switch is the single source of the checked state; this class keeps no copy of it.
        return switchView.isChecked();
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means an OnClickListener reads the already flipped
        // state, so a row that was unchecked reports true inside the listener.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change is forwarded, so setting the current value again leaves the switch
        // untouched.
        if (checked != isChecked()) {
            switchView.setChecked(checked);
        }
    }

    /**
     * Sets the divider's left margin through its RelativeLayout params; assigning the params back
     * requests the relayout.
     */
    public void setTopSplitLeftPadding(int leftMargin) {

        LayoutParams layoutParams = (LayoutParams) topSplit.getLayoutParams();
        layoutParams.leftMargin = leftMargin;

        topSplit.setLayoutParams(layoutParams);
    }

    public void setTopSplitVisibility(int visibility) {
        topSplit.setVisibility(visibility);
    }

    @Override
    public void toggle() {
        // Routes through setChecked so that the no-change check applies here too.
        setChecked(!isChecked());
    }

    /**
     * Rows created in code keep the layout defaults; no attributes are applied.
     */
    public SKTextSwitchCell(Context context) {
        super(context);
        initView(context);
    }

    public SKTextSwitchCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomView);

        // This is the starting checked state, false when the attribute is absent, and it is set
        // directly on the switch.
        switchView.setChecked(a.getBoolean(14, false));

        // Divider visibility follows this boolean, which defaults to hidden.
        if (a.getBoolean(32, false)) {
            topSplit.setVisibility(VISIBLE);
        } else {
            topSplit.setVisibility(GONE);
        }

        if (a.hasValue(33)) {
            LayoutParams layoutParams = (LayoutParams) topSplit.getLayoutParams();
            layoutParams.leftMargin = a.getDimensionPixelSize(33, 0);
            topSplit.setLayoutParams(layoutParams);
        }

        titleText.setText(a.getString(35));
        if (a.hasValue(38)) {
            // The size arrives in pixels from getDimensionPixelSize, so it is applied with the px
            // unit.
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(38, 0));
        }
        if (a.hasValue(36)) {
            // The attribute is read as a color resource id and resolved via ContextCompat, so it
            // must name a color resource.
            titleText.setTextColor(ContextCompat.getColor(context, a.getResourceId(36, 0)));
        }
        if (a.hasValue(3)) {
            titleText.setPadding(a.getDimensionPixelSize(3, 0), 0, 0, 0);
        }

        subtitleText.setText(a.getString(25));
        if (a.hasValue(27)) {
            subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(27, 0));
        }
        if (a.hasValue(26)) {
            subtitleText.setTextColor(ContextCompat.getColor(context, a.getResourceId(26, 0)));
        }

        if (a.hasValue(6)) {
            Drawable icon = ContextCompat.getDrawable(context, a.getResourceId(6, 0));
            // setCompoundDrawables relies on the drawable's existing bounds, so the icon is first
            // sized to its minimum dimensions.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            titleText.setCompoundDrawables(icon, null, null, null);
            titleText.setCompoundDrawablePadding(a.getDimensionPixelSize(7, 0));
        }

        // Releases the TypedArray once every attribute has been read.
        a.recycle();
    }
}
