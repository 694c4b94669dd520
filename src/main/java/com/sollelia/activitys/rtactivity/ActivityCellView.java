/*
 * Shows one activity entry as a list cell: a title plus an optional poster image whose height
 * follows the entry's own aspect ratio. setData binds a PagedResult and sizes the image. The click
 * handler, set up once in the constructor, reads whichever item was bound last. Sort order 0 or 1
 * opens the activity page with the item's fields as extras, sort order 2 opens the query string as
 * a URI, and any other value does nothing.
 */
package com.sollelia.activitys.rtactivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.rt.ActivityRtPage;
import com.sollelia.model.PagedResult;
import com.sollelia.view.imageview.SKImageView;

import java.util.ArrayList;

public class ActivityCellView extends RelativeLayout {

    /**
     * Usable image width in pixels, which is the width passed in minus 30dp; setData uses it to
     * scale the image height.
     */
    int cellWidth;
    /**
     * Set only by setData, so a click that arrives before the first bind is ignored.
     */
    PagedResult item;
    Context context;
    public ActivityCellView(Context context, int cellWidth ) {
        super(context);
        this.context=context;
        // Takes off 30dp, presumably the cell's horizontal margins, so the scaled image matches
        // the width it actually gets.
        cellWidth=cellWidth- AppUtils.dpToPx(context,30);
        this.cellWidth = cellWidth;
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.cell_activity, this);

        // Registered once per cell, but the handler reads the field item, so a recycled cell
        // always acts on its current data.
        findViewById(R.id.main).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item!=null){
                    // Sort order 0 or 1 opens the in-app activity page; every PagedResult field it
                    // needs travels as an Intent extra.
                    if(item.getSortOrder()==0||item.getSortOrder()==1){
                        //活动主页
                        Intent intent = new Intent();
                        intent.putExtra("activityid",item.getId());
                        intent.putExtra("activityname",item.getTitle());
                        intent.putExtra("activitystatus",item.getTotal());
                        intent.putExtra("clicktype",item.getSortOrder());
                        intent.putExtra("clickcode",item.getQuery());
                        intent.putExtra("activityposterurl",item.getSubtitle());
                        intent.putExtra("activitywebpageurl",item.getFilter());
                        intent.putExtra("enabledWriteRt",item.isHasMore());
                        // The cast is needed because putParcelableArrayListExtra takes an
                        // ArrayList, and the elements it carries have to be Parcelable.
                        ArrayList details = (ArrayList) item.getItems();
                        intent.putParcelableArrayListExtra("details" ,details);
                        intent.setClass(context, ActivityRtPage.class);
                        context.startActivity(intent);
                    }else if(item.getSortOrder()==2&&!TextUtils.isEmpty(item.getQuery())){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(item.getQuery());
                        intent.setData(content_url);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    public void setData(PagedResult item) {
        this.item = item;
        TextView titleText = (TextView) findViewById(R.id.desc);
        titleText.setText(item.getTitle());

        SKImageView imageView = (SKImageView) findViewById(R.id.icon);

        // The image is shown only with a non-empty URL and non-zero page and pageSize, and the
        // non-zero check on page also guards the division below.
        if(!TextUtils.isEmpty(item.getSubtitle())&&item.getPage()!=0&&item.getPageSize()!=0){
            imageView.setVisibility(VISIBLE);
            imageView.loadImage(item.getSubtitle(),0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            // Multiplying before dividing keeps integer precision: with cellWidth 1000, pageSize
            // 500 and page 1000, the height is 1000*500/1000 = 500px.
            layoutParams.height = cellWidth*item.getPageSize()/item.getPage();
            imageView.setLayoutParams(layoutParams);
        }else{
            // GONE rather than INVISIBLE, so a recycled cell bound to an item without an image
            // takes no space for it.
            imageView.setVisibility(GONE);
        }



    }
}
