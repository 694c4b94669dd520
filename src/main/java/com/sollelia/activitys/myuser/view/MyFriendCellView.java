/*
 * Row view for a friend list: it binds the avatar, name and subtitle from a SyncTask like the
 * other cells, and setFriend switches its public action button between a send-message look and an
 * add-friend look.
 */
package com.sollelia.activitys.myuser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TierUtils;

import com.sollelia.R;
import com.sollelia.model.SyncTask;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class MyFriendCellView extends RelativeLayout{
    Context context;
    SKHeadPhotoView headPhoto;
    SKUserNameTextView userName;
    TextView subtitle;
    public Button actionButton;
    /**
     * Starts true, so setFriend(true) on a fresh cell changes nothing and the button keeps its
     * layout look.
     */
    boolean isFriend = true;

    public MyFriendCellView(Context _context){
        super(_context);
        context = _context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_my_friend_cell, this);

        headPhoto = (SKHeadPhotoView) findViewById(R.id.icon);
        userName = (SKUserNameTextView) findViewById(R.id.user_name);
        subtitle = (TextView) findViewById(R.id.item_subtitle);
        actionButton = (Button) findViewById(R.id.btn_action);

        headPhoto.setDisabledClickListener(true);
    }

    /**
     * The subtitle is the level label when getStatus is valid, otherwise the getPriority tier name
     * inside the txt_tiers format.
     */
    public void setData(SyncTask friend){
        userName.bindUser(friend.getRetryCount(), friend.getUrl(), friend.getProgress(), true, false);
        if(AppUtils.isValidCode(friend.getStatus())){
            subtitle.setText(AppUtils.getLevelLabel(context, friend.getStatus()));
        }else {
            subtitle.setText(String.format(context.getString(R.string.txt_tiers), TierUtils.getTierName(context, friend.getPriority())));
        }
        headPhoto.bindUser(friend.getRetryCount(), friend.getUrl(), friend.getProgress(), friend.getFilePath());
    }

    /**
     * Restyles only on a real change; calling with the current value does nothing, so repeated
     * binds are cheap.
     */
    public void setFriend(boolean _isFriend){
        if(isFriend!=_isFriend){
            isFriend = _isFriend;
            if(isFriend) {
                actionButton.setBackgroundResource(R.drawable.btn_text_selector);
                actionButton.setText(R.string.txt_send_message);
            }else{
                actionButton.setBackgroundResource(R.drawable.btn_background_selector);
                actionButton.setText(R.string.txt_close_friend_add);
            }
        }
    }
}
