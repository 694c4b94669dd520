/*
 * Builds one day cell for the sign-in strip by inflating a layout that pairs a day circle with a
 * day label. setData copies an ItemSlot into both.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

import app.model.ItemSlot;

public class JieyanSignCellView extends LinearLayout {

    private JieyanSignDayCircleView dayCircle;
    private TextView dayLabel;

    public JieyanSignCellView(Context context) {
        super(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_jieyan_sign_day_cell, this);
        dayCircle = (JieyanSignDayCircleView) findViewById(R.id.day_circle);
        dayLabel = (TextView) findViewById(R.id.txt_day);
    }

    public void setData(ItemSlot data) {
        // The label is "D" followed by the slot index, so index 3 shows "D3".
        dayLabel.setText("D" + data.getIndex());
        // The slot's count acts as the circle's state code, and its weight acts as the arc
        // fraction.
        dayCircle.setState(data.getCount(), data.getWeight());
    }
}
