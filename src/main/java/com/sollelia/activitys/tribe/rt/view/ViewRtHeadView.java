/*
 * Header view for a post, built by inflating view_rt_head. setData fills in the author photo, name
 * and time, optional rich text, an optional image grid and a reply count, all taken from a
 * PlayerProfile. Tapping the name or the head photo opens TribeUserDetailActivity. That screen
 * gets the author fields that setData last stored, plus the tribe from the constructor or from
 * setCurrentTribe. The image grid sits below whichever text view is last visible, so setData must
 * run before the header is shown and can be rerun to rebind it. setReplyNum later changes only the
 * count.
 */
package com.sollelia.activitys.tribe.rt.view;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TextTagUtils;

import com.sollelia.R;
import com.sollelia.activitys.tribe.TribeUserDetailActivity;
import com.sollelia.model.PlayerProfile;
import com.sollelia.model.TribeInfo;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imagegrid.SKImageGridView;
import com.sollelia.view.imageview.SKHeadPhotoLabelView;

import java.util.List;

public class ViewRtHeadView extends LinearLayout {

    SKImageGridView imageGridView;
    Context context;
    int gridWidth;
    int tribeId;
    int userId;
    String userName;
    int userSex;
    int tribeUserType;
    int contentWidth;
    int thumbSize;
    TribeInfo currentTribe;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it. It reads the fields at click time, so before setData runs the
     * extras carry 0 and null values.
     */
    View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("userid", userId);
            intent.putExtra("username", userName);
            intent.putExtra("usersex", userSex);
            intent.putExtra("tribeusertype", tribeUserType);
            intent.putExtra("tribeid", tribeId);
            intent.putExtra("currentTribe", currentTribe);
            intent.setClass(context, TribeUserDetailActivity.class);
            context.startActivity(intent);
        }
    };

    public ViewRtHeadView(Context context, int gridWidth, TribeInfo currentTribe) {
        super(context);
        this.context = context;
        this.currentTribe = currentTribe;
        this.gridWidth = gridWidth;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout, which is why the findViewById calls on this find them.
        inflater.inflate(R.layout.view_rt_head, this);
        this.findViewById(R.id.nickname_text).setOnClickListener(clickListener);
        this.findViewById(R.id.head_photo).setOnClickListener(clickListener);
        this.imageGridView = (SKImageGridView)this.findViewById(R.id.imagegrid);
        // The grid is 20dp narrower than the width passed in. For example, with gridWidth 1080 and
        // dpToPx returning 60 for 20dp, the grid gets 1020.
        this.imageGridView.setGridWidth(gridWidth - AppUtils.dpToPx(context, 20));
        this.imageGridView.setShowThumbnailSizeWhenSingle(true);
        this.imageGridView.setShowThumbnail(true);
    }

    public void setData(PlayerProfile viewPost, List mediaList, int tribeId) {
        this.tribeId = tribeId;
        // The user id, sex and tribe user type that the click handler sends come from getAge,
        // getScore and getGold. getGold also feeds the head photo's tribe user params below.
        userId =  viewPost.getAge();
        userName = viewPost.getName();
        userSex =  viewPost.getScore();
        tribeUserType =  viewPost.getGold();

        contentWidth = this.gridWidth - AppUtils.dpToPx(context, 20);
        thumbSize = AppUtils.dpToPx(context, 60);
        SKUserNameTextView usernameText = (SKUserNameTextView)this.findViewById(R.id.nickname_text);
        TextView contentText = (TextView)this.findViewById(R.id.post_content_text);
        TextView timeText = (TextView)this.findViewById(R.id.time_text);
        TextView replyCountText = (TextView)this.findViewById(R.id.reply_num_text);
        SKHeadPhotoLabelView headPhotoImage = (SKHeadPhotoLabelView)this.findViewById(R.id.head_photo);
        headPhotoImage.setHeadPhotoUrl(viewPost.getWebsite());
        headPhotoImage.setTribeUserParams(viewPost.getGold());

        usernameText.bindUser(userId, userName, userSex, true, false);
        // Only the first 16 characters of getEmail() are shown. A shorter or null value makes
        // substring throw, so the value must hold at least 16 characters.
        timeText.setText(viewPost.getEmail().substring(0, 16));

        // the image grid is placed below the last visible text view
        int nextViewId = timeText.getId();
        // Null or empty text hides the content view and leaves the grid anchored to the time text.
        // Otherwise TextTagUtils turns the text into a Spannable, and the content view becomes the
        // anchor.
        if (TextUtils.isEmpty(viewPost.getPhone())) {
            contentText.setVisibility(GONE);
        } else {
            contentText.setVisibility(VISIBLE);
            Spannable spannableText = TextTagUtils.toSpannableText(context, viewPost.getPhone());
            contentText.setText(spannableText);
            nextViewId = contentText.getId();
        }

        // A null or empty media list hides the grid. Otherwise the grid gets the list, and its
        // RelativeLayout BELOW rule is set to the anchor, which replaces any BELOW rule left by an
        // earlier setData.
        if (mediaList == null || mediaList.size() == 0) {
            imageGridView.setVisibility(GONE);
        } else {
            imageGridView.setVisibility(VISIBLE);
            imageGridView.setMediaList(mediaList);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, nextViewId);
            imageGridView.setLayoutParams(layoutParams);
        }
        // The reply count comes from getHp().
        replyCountText.setText(String.valueOf(viewPost.getHp()));
    }

    public void setCurrentTribe(TribeInfo currentTribe) {
        this.currentTribe = currentTribe;
    }

    /**
     * Looks up the reply count view on each call and overwrites only its text, leaving the rest of
     * the header as setData left it.
     */
    public void setReplyNum(int replyNum) {
        TextView replyCountText = (TextView)this.findViewById(R.id.reply_num_text);
        replyCountText.setText(String.valueOf(replyNum));
    }
}
