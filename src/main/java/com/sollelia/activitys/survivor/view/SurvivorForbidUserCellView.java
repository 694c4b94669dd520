/*
 * Fills a user row from an OrderSummary. It shows the head photo and user name from the same three
 * fields, the item count, and notes cut to ten characters. The child views are looked up again on
 * each setData call.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.OrderSummary;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class SurvivorForbidUserCellView extends RelativeLayout {

    Context context;

    public SurvivorForbidUserCellView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_survivor_forbid_user_cell, this, true);
    }

    public void setData(OrderSummary orderSummary) {
        SKHeadPhotoView headPhotoView = (SKHeadPhotoView) findViewById(R.id.viewPhoto);
        headPhotoView.bindUser(orderSummary.getLineCount(), orderSummary.getCustomerName(),
                orderSummary.getTotal(), orderSummary.getStatus());

        SKUserNameTextView userName = (SKUserNameTextView) findViewById(R.id.userNameView);
        userName.bindUser(orderSummary.getLineCount(), orderSummary.getCustomerName(),
                orderSummary.getTotal(), true, false);

        TextView itemCount = (TextView) findViewById(R.id.countView);
        itemCount.setText(String.valueOf(orderSummary.getItemCount()));

        TextView notes = (TextView) findViewById(R.id.commentView);
        // Notes longer than 10 characters keep their first 10, for example 15 characters become
        // 10. Notes must not be null, since length() is called on them.
        if(orderSummary.getNotes().length() > 10) {
            notes.setText(orderSummary.getNotes().substring(0,10));
        } else {
            notes.setText(orderSummary.getNotes());
        }
    }
}
