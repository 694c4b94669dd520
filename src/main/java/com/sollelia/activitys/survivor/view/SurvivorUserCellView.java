/*
 * Row view for a TechInfo user that shows a head photo and a name, both bound from the same
 * fields.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.sollelia.model.TechInfo;
import com.sollelia.view.SKUserNameTextView;
import com.sollelia.view.imageview.SKHeadPhotoView;

public class SurvivorUserCellView extends RelativeLayout {
    Context context;
    SKHeadPhotoView headPhoto;
    SKUserNameTextView userName;
    public SurvivorUserCellView(Context c, boolean isLarge)
    {
        super(c);
        context = c;
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // isLarge picks one of two layouts; both must contain the photo and name ids looked up
        // below, or findViewById returns null for them.
        if (isLarge) mInflater.inflate(2131493094, this);
        else mInflater.inflate(2131493093, this);
        headPhoto = (SKHeadPhotoView) findViewById(2131296948);
        userName = (SKUserNameTextView) findViewById(2131297865);
    }

    /**
     * The name view gets the same id, name and level as the photo, while getDescription goes only
     * to the photo.
     */
    public void setData(TechInfo user)
    {
        headPhoto.bindUser(user.getId(), user.getName(), user.getLevel(), user.getDescription());
        userName.bindUser(user.getId(), user.getName(), user.getLevel(), true, false);
    }
}
