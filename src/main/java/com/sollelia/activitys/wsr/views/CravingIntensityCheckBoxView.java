/*
 * A text view that acts as one option of a single-choice intensity picker. setChecked swaps the
 * top icon and the text colour between the checked and unchecked pair. It also disables the view
 * while it is checked. setIcons must be called before setChecked, since both icon ids start as
 * zero.
 */
package com.sollelia.activitys.wsr.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.sollelia.R;

public class CravingIntensityCheckBoxView extends AppCompatTextView {
    Context context;

    private final int checkedColorRes = R.color.color_primary;
    private final int uncheckedColorRes = R.color.t_black_30;
    private int checkedIconRes;
    private int uncheckedIconRes;
    private boolean checked;

    public CravingIntensityCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIcons(int uncheckedResId, int checkedResId) {
        checkedIconRes = checkedResId;
        uncheckedIconRes = uncheckedResId;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // Disabling the checked option means tapping it again fires no click.
        setEnabled(!checked);

        if (checked) {
            Drawable top = ContextCompat.getDrawable(context, checkedIconRes);
            // Compound drawables set this way need explicit bounds, and here the drawable's
            // minimum size is used.
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            setCompoundDrawables(null, top, null, null);
            setTextColor(ContextCompat.getColor(context, checkedColorRes));
        } else {
            Drawable top = ContextCompat.getDrawable(context, uncheckedIconRes);
            top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
            setCompoundDrawables(null, top, null, null);
            setTextColor(ContextCompat.getColor(context, uncheckedColorRes));
        }
    }
}
