/*
 * Row view for a blocked user: it inflates its layout, finds the avatar, name, subtitle and
 * unblock button, and fills them from a SyncTask in setData. The button is public so the owning
 * list can attach its own handler; avatar clicks are turned off.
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

public class BlackListCellView extends RelativeLayout{
    Context context;
    SKHeadPhotoView headPhoto;
    SKUserNameTextView userName;
    TextView subtitle;
    public Button actionButton;

    public BlackListCellView(Context _context){
        super(_context);
        context = _context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_blacklist_cell, this);

        headPhoto = (SKHeadPhotoView) findViewById(R.id.icon);
        headPhoto.setDisabledClickListener(true);
        userName = (SKUserNameTextView) findViewById(R.id.user_name);
        subtitle = (TextView) findViewById(R.id.item_subtitle);
        actionButton = (Button) findViewById(R.id.btn_unblock);
    }

    /**
     * The same getRetryCount, getUrl and getProgress values feed both name and avatar. The
     * subtitle is the level label when getStatus passes AppUtils.isValidCode, otherwise the tier
     * name from getPriority placed into the txt_tiers format.
     */
    public void setData(SyncTask user){
        userName.bindUser(user.getRetryCount(), user.getUrl(), user.getProgress(), true, false);
        if(AppUtils.isValidCode(user.getStatus())){
            subtitle.setText(AppUtils.getLevelLabel(context, user.getStatus()));
        }else {
            subtitle.setText(String.format(context.getString(R.string.txt_tiers), TierUtils.getTierName(context, user.getPriority())));
        }
        headPhoto.bindUser(user.getRetryCount(), user.getUrl(), user.getProgress(), user.getFilePath());
    }
}
