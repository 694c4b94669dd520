/*
 * Fills one tribe member row from a TribeUserInfo: an avatar loaded from getRegion(), a display
 * name, an info line and a role icon. setData picks each element's source by checking for empty
 * strings and by the getPower() value.
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.model.TribeUserInfo;
import com.sollelia.view.SKUserNameTextView;

import app.tribe.TribeTypeLabels;

public class UserCellView extends RelativeLayout {

    RoundedImageView avatarView;
    SKUserNameTextView nameView;
    TextView infoView;
    ImageView roleView;
    Context context;
    public UserCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_user, this);
        avatarView = (RoundedImageView)findViewById(R.id.head_photo_view);
        nameView = (SKUserNameTextView)findViewById(R.id.value_text_view);
        infoView = (TextView)findViewById(R.id.info_text_view);
        roleView = (ImageView)findViewById(R.id.role_image_view);
    }

    public void setData(TribeUserInfo info)  {
        // An empty getRegion() shows the default user avatar directly. Otherwise Glide loads it
        // with the same drawable as the placeholder.
        if (TextUtils.isEmpty(info.getRegion())){
            avatarView.setImageResource(R.drawable.tribe_default_user_avatar);
        }
        else {
            Glide.with(context).load(info.getRegion()).placeholder(R.drawable.tribe_default_user_avatar).into(avatarView);
        }
        // A non-empty getSignature() replaces getNickname() as the name given to bindUser,
        // together with getRank() and getPoints().
        if (TextUtils.isEmpty(info.getSignature())){
            nameView.bindUser(info.getRank(),info.getNickname(),info.getPoints(),true,false);
        }
        else {
            nameView.bindUser(info.getRank(),info.getSignature(),info.getPoints(),true,false);
        }
        String typeName = "";
        // A non-zero getPower() shows its TribeTypeLabels name. Zero instead shows the joined
        // string followed by the first ten characters of getGuild(), so a 19-character getGuild()
        // contributes only its first 10.
        if (info.getPower()!=0){
            typeName = TribeTypeLabels.getTypeName(context,info.getPower());
        }
        else {
            typeName = context.getString(R.string.joined) + info.getGuild().substring(0, 10);
        }
        infoView.setText(typeName);
        // Only powers 1 and 2 show the role icon. Both branches set visibility, so recycled rows
        // reset.
        if (info.getPower() == 2 || info.getPower() == 1){
            roleView.setVisibility(VISIBLE);
        }
        else {
            roleView.setVisibility(GONE);
        }
    }
}
