/*
 * Row view that inflates its layout into itself and, in setData, shows a ReportHeader's user as a
 * head photo, a name and a count.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.model.ReportHeader;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class SurvivorReportUserCellView extends RelativeLayout {
    Context context;
    public SurvivorReportUserCellView(Context c)
    {
        super(c);
        context = c;
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2131493091, this);

    }

    /**
     * Looks the views up on every call. getVersion, getTitle and getPageCount go to both the photo
     * and the name view, getSubtitle goes only to the photo, and getRowCount is shown as plain
     * text; user must not be null.
     */
    public void setData(ReportHeader user)
    {
        SKHeadPhotoView photoView = (SKHeadPhotoView) findViewById(2131296948);
        photoView.bindUser(user.getVersion(), user.getTitle(), user.getPageCount(), user.getSubtitle());
        SKUserNameTextView nameText = (SKUserNameTextView) findViewById(2131297865);
        nameText.bindUser(user.getVersion(), user.getTitle(), user.getPageCount(), true, false);

        TextView hotText = (TextView) findViewById(2131297745);
        hotText.setText(String.valueOf(user.getRowCount()));

    }
}
