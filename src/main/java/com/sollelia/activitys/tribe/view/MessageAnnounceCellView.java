/*
 * Row view that inflates message_announce_cell and shows a single announcement string in its text
 * view.
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

public class MessageAnnounceCellView extends RelativeLayout {

    TextView contentText;

    public MessageAnnounceCellView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_announce_cell, this);
        contentText = (TextView)this.findViewById(R.id.announce_text);
    }

    /**
     * Replaces the text on each call, so a reused cell shows only the latest content.
     */
    public void setData(String content) {
        contentText.setText(content);
    }

}
