/*
 * Inflates a row layout with four CommunityButtonCell slots, and each public bind method sends its
 * fixed slot id to one shared routine. Binding sets the cell's title, tag and click listener, then
 * shows it. Null data leaves that slot exactly as the layout or a previous bind left it.
 */
package com.sollelia.activitys.main.community.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.sollelia.R;
import com.sollelia.model.GridCell;

public class ForumCollectTribeRowView extends LinearLayout {

    public ForumCollectTribeRowView(Context context) {
        super(context);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.forum_collect_tribe_row, this);
    }

    private void bindCell(int viewId, GridCell data, OnClickListener listener) {
        // With no data, the cell keeps its prior title, tag, listener and visibility, so rebinding
        // a reused row with fewer entries does not hide the old ones.
        if (data == null) return;
        CommunityButtonCell cell = (CommunityButtonCell) this.findViewById(viewId);
        // The listener gets the clicked cell as its view, so the row value stored as the tag tells
        // it which entry was tapped.
        cell.setTag(data.getRow());
        cell.titleView.setText(data.getLabel());
        cell.setOnClickListener(listener);
        // Visibility is forced visible because the slot may start hidden in the layout.
        cell.setVisibility(VISIBLE);
    }

    public void bindFirstTribe(GridCell data, OnClickListener listener) {
        int viewId = R.id.forum_collect_tribe_1;
        bindCell(viewId, data, listener);
    }

    public void bindSecondTribe(GridCell data, OnClickListener listener) {
        int viewId = R.id.forum_collect_tribe_2;
        bindCell(viewId, data, listener);
    }

    public void bindThirdTribe(GridCell data, OnClickListener listener) {
        int viewId = R.id.forum_collect_tribe_3;
        bindCell(viewId, data, listener);
    }

    public void bindFourthTribe(GridCell data, OnClickListener listener) {
        int viewId = R.id.forum_collect_tribe_4;
        bindCell(viewId, data, listener);
    }
}
