/*
 * A list cell that shows an activity's title and optional poster image and opens the activity when
 * tapped. The constructor inflates cell_rt_activity and installs the click handler, which reads
 * whatever item setData last stored. Sort order 0 or 1 starts ActivityRtPage with the item's
 * fields as extras, 2 opens the query string as a URI with ACTION_VIEW, and any other value does
 * nothing.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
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

public class RtActivityCellView extends RelativeLayout {

    PagedResult data;

    Activity activity;
    int cellWidth;

    public RtActivityCellView(Activity context, int width) {
        super(context);

        this.activity = context;
        // The image width is the given width less 22dp of margins.
        this.cellWidth = width - AppUtils.dpToPx(context, 22);

        final LayoutInflater flater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flater.inflate(R.layout.cell_rt_activity, this);

        final View rootView = this.findViewById(R.id.layout_content_id);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps that arrive before setData has run find data null and are ignored.
                if (data != null) {
                    if ((data.getSortOrder() == 0) || (data.getSortOrder() == 1)) {
                        Intent intent = new Intent();
                        intent.putExtra("activityid", data.getId());
                        intent.putExtra("activityname", data.getTitle());
                        intent.putExtra("activitystatus", data.getTotal());
                        intent.putExtra("clicktype", data.getSortOrder());
                        intent.putExtra("clickcode", data.getQuery());
                        intent.putExtra("activityposterurl", data.getSubtitle());
                        intent.putExtra("activitywebpageurl", data.getFilter());
                        intent.putExtra("enabledWriteRt", data.isHasMore());
                        intent.setClass(activity, ActivityRtPage.class);
                        activity.startActivity(intent);
                    } else if (data.getSortOrder() == 2) {
                        // An empty query skips the view intent, so no empty URI is opened.
                        if (!TextUtils.isEmpty(data.getQuery())) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(data.getQuery()));
                            activity.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Binds the title and sizes the poster; the image is hidden when there is no URL or getPage is
     * 0, which also keeps the division below from dividing by zero.
     */
    public void setData(PagedResult item) {
        this.data = item;

        TextView titleView = (TextView)this.findViewById(R.id.tv_title);
        titleView.setText(item.getTitle());

        int nHeight;

        SKImageView netImageView = (SKImageView)this.findViewById(R.id.image_id);
        if(TextUtils.isEmpty(item.getSubtitle()) || (item.getPage() == 0)) {
            netImageView.setVisibility(View.GONE);
        } else {
            netImageView.setVisibility(View.VISIBLE);
            netImageView.loadImage(item.getSubtitle(), 0);

            RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams)netImageView.getLayoutParams();

            // The height keeps the image's proportions: cellWidth * getPageSize / getPage, e.g. a
            // 700px width with 300 and 600 gives 350px; multiplying first keeps integer precision.
            nHeight = cellWidth * item.getPageSize() / item.getPage();
            lp3.height = nHeight;
            netImageView.setLayoutParams(lp3);
        }
    }
}
