/*
 * List row that inflates view_change_list_cell into itself, then shows a Building's name as the
 * title and the level_with_capacity format, filled with the max stock and the capacity, as its
 * count line.
 */
package com.sollelia.activitys.change;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.Building;

public class ChangeCellView extends RelativeLayout {

    Context context;
    TextView titleView;
    TextView qtyView;

    public ChangeCellView(Context context)
    {
        super(context);

        initViews(context);
    }

    private void initViews(Context context)
    {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_change_list_cell, this);

        titleView = (TextView)findViewById(R.id.cellTitleTextView);
        qtyView = (TextView)findViewById(R.id.countTextView);
    }

    public void setData(Building change)
    {
        titleView.setText(change.getName());

        // The format receives max stock first and capacity second, so the resource's placeholders
        // must follow that order.
        String qtyString = String.format(context.getString(R.string.level_with_capacity), change.getMaxStock(), change.getCapacity());
        qtyView.setText(qtyString);
    }


}
