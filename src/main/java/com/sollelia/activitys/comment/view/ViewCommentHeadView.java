/*
 * Header for a single comment's detail page. setData fills the avatar, name, time, text and reply
 * count from a Vehicle, and keeps the author's id, name and level for the name tap. Tapping the
 * name opens ViewUserActivity with those kept values, and setReplyNum can later update the reply
 * count on its own.
 */
package com.sollelia.activitys.comment.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.rt.ViewUserActivity;
import com.sollelia.model.Vehicle;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

public class ViewCommentHeadView extends LinearLayout {
    Context context;
    /**
     * Author fields copied by setData; until it runs they hold 0 and null.
     */
    int userId;
    String userName;
    int userLevel;

    public ViewCommentHeadView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_comment_head, this);
    }

    OnClickListener headClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra(ViewUserActivity.EXTRA_USER_ID, userId);
            intent.putExtra(ViewUserActivity.EXTRA_USER_NAME, userName);
            // userLevel is sent under the EXTRA_SEX key.
            intent.putExtra(ViewUserActivity.EXTRA_SEX, userLevel);
            intent.setClass(context, ViewUserActivity.class);
            context.startActivity(intent);
        }
    };

    public void setData(Vehicle data) {
        this.userId = data.getSeats();
        this.userName = data.getMake();
        this.userLevel = data.getDoors();

        TextView nameView = (TextView) findViewById(R.id.commentCell_nameView);
        TextView contentView = (TextView) findViewById(R.id.commentCell_contentView);
        TextView timeView = (TextView) findViewById(R.id.commentCell_timeView);

        nameView.setOnClickListener(headClickListener);

        SKHeadPhotoLabelView headPhotoView = (SKHeadPhotoLabelView) findViewById(R.id.commentCell_head);
        headPhotoView.bindUserClick(data.getSeats(), data.getMake(), data.getDoors());
        if(TextUtils.isEmpty(data.getFuelType())) {
            headPhotoView.setHeadPhotoUrl(data.getTransmission());
        } else {
            headPhotoView.setHeadPhotoFilePath(data.getFuelType());
        }
        headPhotoView.updateBadges(0,data.getSold(),data.getPrice());

        nameView.setText(userName);
        // The name color depends on the author's level through AppUtils.getAccentColor.
        nameView.setTextColor(AppUtils.getAccentColor(context, userLevel));

        // Keeps the first 16 characters of getColor, so that string must hold at least 16
        // characters or substring throws.
        timeView.setText(data.getColor().substring(0,16));

        contentView.setText(TextTagUtils.toSpannableText(context, data.getVin()));
        setReplyNum(data.getHorsepower());
    }

    public void setReplyNum(int replyNum) {
        TextView replyCountView = (TextView) findViewById(R.id.commentCell_replyCount);
        // Writes the number as it is, so 0 shows as "0", unlike the cell views, which blank zero
        // counts.
        replyCountView.setText(String.valueOf(replyNum));
    }
}
