/*
 * Inflates a tribe cell layout and caches its avatar, name, description and trailing icon views
 * for later binding. The constructor registers a click listener on the whole cell.
 * setTopSplitVisibility toggles the cell's top divider.
 */
package com.sollelia.activitys.main.discovery.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.model.BaseRecord;

import tribe.OnTribeCellClickListener;

public class DiscoveryMyTribeCellView extends RelativeLayout {

    Context context;
    RoundedImageView avatarView;


    TextView nameView;


    TextView descView;


    /**
     * The icon shown at the trailing edge of the cell.
     */
    ImageView trailingIconView;

    public DiscoveryMyTribeCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.discovery_mytribe_cell_layout, this);
        this.avatarView = (RoundedImageView) findViewById(R.id.icon);
        this.nameView = (TextView) findViewById(R.id.name);
        this.descView = (TextView) findViewById(2131297677);
        this.trailingIconView = (ImageView) findViewById(R.id.trailing_icon);
        // Setting a listener marks the cell clickable even though its body is empty.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setData(BaseRecord record) {
        throw null;
    }


    public void setOnTribeCellClickListener(OnTribeCellClickListener listener) {

    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE for the top divider line.
     */
    public void setTopSplitVisibility(int visibility) {
        findViewById(R.id.view_line).setVisibility(visibility);
    }
}
