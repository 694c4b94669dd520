/*
 * Row view for one user search result, filling avatar, name, subtitle and signature from a
 * DeviceConfig. The search screen's adapter creates it and calls setData again each time a
 * recycled row is reused.
 */
package com.sollelia.activitys.myuser.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.TierUtils;

import com.sollelia.R;
import com.sollelia.model.DeviceConfig;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class SearchUserView extends RelativeLayout{
    Context context;
    SKHeadPhotoView headPhoto;
    SKUserNameTextView userName;
    TextView regionText;
    TextView signatureText;

    public SearchUserView(Context _context){
        super(_context);
        context = _context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_search_user, this);

        headPhoto = (SKHeadPhotoView) findViewById(R.id.icon);
        headPhoto.setDisabledClickListener(true);
        userName = (SKUserNameTextView) findViewById(R.id.user_name);
        regionText = (TextView) findViewById(R.id.item_subtitle);
        signatureText = (TextView) findViewById(R.id.user_desc);
    }

    /**
     * getVersion, getLabel and getVolume feed both name and avatar, with getProxyPort as the
     * avatar's last argument.
     */
    public void setData(DeviceConfig user){
        userName.bindUser(user.getVersion(), user.getLabel(), user.getVolume(), true, false);
        // Shows the level label when getDelayMs is valid, otherwise the bare tier name from
        // getRetryDelay, without the txt_tiers format the other cells use.
        if(AppUtils.isValidCode(user.getDelayMs())){
            regionText.setText(AppUtils.getLevelLabel(context, user.getDelayMs()));
        }else {
            regionText.setText(TierUtils.getTierName(context, user.getRetryDelay()));
        }
        headPhoto.bindUser(user.getVersion(), user.getLabel(), user.getVolume(), user.getProxyPort());

        // Null or empty text shows the no-signature placeholder, so a reused row never keeps an
        // older user's signature.
        if(TextUtils.isEmpty(user.getServerName())){
            signatureText.setText(R.string.txt_no_signature);
        }else{
            signatureText.setText(user.getServerName());
        }
    }
}
