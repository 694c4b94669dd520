/*
 * Fills one tribe search result row from a TribeInfo after inflating cell_search_tribe. An empty
 * getTitle() shows the default tribe avatar directly. Otherwise Glide loads getTitle() using that
 * same drawable as its placeholder.
 */
package com.sollelia.activitys.tribe.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.R;
import com.sollelia.model.TribeInfo;

public class SearchTribeCellView extends RelativeLayout {

    RoundedImageView avatarView;
    TextView nameView;
    TextView descriptionView;
    TextView badgeView;
    Context context;
    public SearchTribeCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_search_tribe, this);
        avatarView = (RoundedImageView)findViewById(R.id.avatar_view);
        nameView = (TextView)findViewById(R.id.name_text_view);
        descriptionView = (TextView)findViewById(R.id.description_text_view);
        badgeView = (TextView)findViewById(R.id.badge_text_view);
    }

    public void setData(TribeInfo info)  {
        if (TextUtils.isEmpty(info.getTitle())){
            avatarView.setImageResource(R.drawable.tribe_default_avatar);
        }
        else {
            Glide.with(context).load(info.getTitle()).placeholder(R.drawable.tribe_default_avatar).into(avatarView);
        }
        nameView.setText(info.getName());
        descriptionView.setText(info.getDescription());
        // -1 is the only rank that hides the badge. The explicit VISIBLE branch restores the badge
        // on a recycled row that had previously hidden it.
        if (info.getRank() == -1){
            badgeView.setVisibility(GONE);
        }
        else {
            badgeView.setVisibility(VISIBLE);
        }
    }
}
