/*
 * Row view for one join application. setData shows the applicant's head photo, name and reason
 * from a FileEntry and records the entry's id. The accept and reject buttons pass that id to the
 * listener registered with setOnClickJoinApplicationCellButtonListener. Both buttons are enabled
 * only while getFlags() is 0, so an entry with any other flag value cannot be acted on.
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.FileEntry;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

public class JoinApplicationCellView extends RelativeLayout {

    SKHeadPhotoLabelView headPhoto;
    SKUserNameTextView userName;
    TextView reasonText;
    Button acceptButton;
    Button rejectButton;
    /**
     * The id that both buttons report. It holds the value from the latest setData and is 0 before
     * the first call.
     */
    int applicationId;
    Context context;
    OnJoinApplicationClickListener listener;

    public JoinApplicationCellView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.join_application_cell, this);
        this.context = context;
        headPhoto = (SKHeadPhotoLabelView)this.findViewById(R.id.head_photo);
        userName = (SKUserNameTextView)this.findViewById(R.id.nickname_text);
        reasonText = (TextView)this.findViewById(R.id.apply_reason_text);
        acceptButton = (Button)this.findViewById(R.id.accept_button);
        rejectButton = (Button)this.findViewById(R.id.reject_button);
        // The name view is not clickable here; setData binds user taps on the head photo instead.
        userName.setClickable(false);
        acceptButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored while no listener is set.
                if (listener != null) {
                    listener.onAccept(applicationId);
                }
            }
        });
        rejectButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReject(applicationId);
                }
            }
        });
    }

    public void setData(FileEntry fileEntry) {
        applicationId = fileEntry.getId();
        // getCount, getName and getSize feed both the name view and the head photo's click
        // binding, in the same order.
        userName.setUser(fileEntry.getCount(), fileEntry.getName(), fileEntry.getSize(), true);
        headPhoto.setHeadPhotoUrl(fileEntry.getPath());
        headPhoto.bindUserClick(fileEntry.getCount(), fileEntry.getName(), fileEntry.getSize());
        // The reason text is the join_reason_cap string followed directly by getChecksum(), with
        // no separator added.
        reasonText.setText(context.getString(R.string.join_reason_cap) + fileEntry.getChecksum());
        if (fileEntry.getFlags() == 0) {
            acceptButton.setEnabled(true);
            rejectButton.setEnabled(true);
        } else {
            acceptButton.setEnabled(false);
            rejectButton.setEnabled(false);
        }
    }

    public void setOnClickJoinApplicationCellButtonListener(OnJoinApplicationClickListener listener) {
        this.listener = listener;
    }

    public interface OnJoinApplicationClickListener {
        void onAccept(int applicationId);
        void onReject(int applicationId);
    }
}
