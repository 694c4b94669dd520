/*
 * Inflates a tribe cell layout, caches its avatar, name and description views, and fills them from
 * a TribeInfo in setData. The avatar is loaded with Glide using the title string as the image
 * source. A bundled default image covers both an empty source and the time while the load is in
 * flight.
 */
package com.sollelia.activitys.main.discovery.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.model.TribeInfo;

import tribe.OnTribeCellClickListener;

public class DiscoveryHotTribeCellView extends RelativeLayout {

    /**
     * Holds the id of the last bound TribeInfo and is overwritten on each setData call.
     */
    int tribeStatus;
    Context context;
    RoundedImageView avatarView;

    TextView nameView;

    TextView descView;


    public DiscoveryHotTribeCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.discovery_hottribe_cell_layout, this);
        this.avatarView = (RoundedImageView) findViewById(R.id.icon);
        this.nameView = (TextView) findViewById(R.id.name);
        this.descView = (TextView) findViewById(R.id.desc);
        // Registering a listener marks the cell clickable, so it takes taps and shows press state.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    public void setData(TribeInfo tribeInfo) {
        this.tribeStatus = tribeInfo.getId();
        // An empty source sets the default image directly rather than starting a Glide request.
        if (TextUtils.isEmpty(tribeInfo.getTitle())) {
            this.avatarView.setImageResource(R.drawable.default_image);
        } else {
            // Glide loads asynchronously and shows the placeholder until the image arrives. It is
            // tied to the context captured in the constructor.
            Glide.with(context).load(tribeInfo.getTitle())
                    .placeholder(R.drawable.default_image)
                    .into(this.avatarView);
        }
        this.nameView.setText(tribeInfo.getName());
        this.descView.setText(tribeInfo.getDescription());
    }

    public void setOnTribeCellClickListener(OnTribeCellClickListener listener) {

    }

    /**
     * Shows or hides the divider line at the top of the cell, so a list can drop it on its first
     * row.
     */
    public void setTopSplitVisibility(int visibility) {
        findViewById(R.id.view_line).setVisibility(visibility);
    }
}
