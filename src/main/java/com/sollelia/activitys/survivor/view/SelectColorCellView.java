/*
 * A color swatch cell that implements Checkable by keeping its state in an inner RadioButton. A
 * tap goes through performClick to toggle, which flips the button and tells the listener the new
 * state.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import util.AppUtils;

import com.sollelia.R;

public class SelectColorCellView extends RelativeLayout implements Checkable {
    private RadioButton radioButton;
    private OnColorCheckedListener checkedListener;

    public interface OnColorCheckedListener {

        void onCheckedChanged(SelectColorCellView colorCell, boolean isChecked);

    }

    public void setOnCheckedChangeListener(OnColorCheckedListener listener) {
        checkedListener = listener;
    }

    /**
     * Takes a packed color int, while setColorRGB parses a color string through
     * AppUtils.parseColor.
     */
    public void setColor(int color) {
        this.setBackgroundColor(color);
    }

    public void setColorRGB(String rgb) {
        this.setBackgroundColor(AppUtils.parseColor(rgb));
    }

    public SelectColorCellView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_select_color_cell, this, true);

        radioButton = (RadioButton) findViewById(R.id.radioButton);

        // The empty listener makes the view clickable, so taps reach performClick, where the real
        // toggle happens.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Toggles before calling super, so any click listener already sees the new state.
     */
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return radioButton.isChecked();
    }

    /**
     * Writes to the radio button only when the state actually changes, and sends no notification;
     * only toggle notifies.
     */
    @Override
    public void setChecked(boolean checked) {
        if( checked != isChecked() ) {
            radioButton.setChecked(checked);
        }
    }

    @Override
    public void toggle() {
        // The listener gets isChecked() read after the change, that is, the new state.
        setChecked( !isChecked() );
        OnColorCheckedListener listener = checkedListener;
        if(listener != null) {
            listener.onCheckedChanged(this, isChecked());
        }
    }
}
