/*
 * A list cell for an advertisement: an image sized to the cell width and an optional tag line.
 * Tapping passes the item last given to setData, with the signed-in user's id, to
 * PromotionHelper.executeAction.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;
import util.PromotionHelper;

import com.sollelia.Declare;
import com.sollelia.R;
import com.sollelia.model.UploadConfig;
import com.sollelia.view.imageview.SKImageView;

public class RtAdCellView extends RelativeLayout {

    UploadConfig data;

    Activity activity;
    int cellWidth;

    public RtAdCellView(Activity context, int width) {
        super(context);

        this.activity = context;
        // The image width is the given width less 2dp.
        this.cellWidth = width - AppUtils.dpToPx(context, 2);

        final LayoutInflater flater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        flater.inflate(R.layout.cell_rt_ad, this);

        final View rootView = this.findViewById(R.id.layout_content_id);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current user's id is read from the application object at tap time.
                Declare app = (Declare) RtAdCellView.this.activity.getApplicationContext();
                int nUserId = app.getCurrentUser().getSequence();
                PromotionHelper.executeAction(RtAdCellView.this.activity, nUserId , data, true);
            }
        });
    }

    public void setData(UploadConfig item) {
        this.data = item;

        int nHeight;
        SKImageView netImageView = (SKImageView)this.findViewById(R.id.image_ad_id);
        // The image is hidden when there is no token or the timeout is 0, which also keeps the
        // division below from dividing by zero.
        if(TextUtils.isEmpty(item.getToken()) || (item.getTimeout() == 0)) {
            netImageView.setVisibility(View.GONE);
        } else {
            netImageView.setVisibility(View.VISIBLE);
            netImageView.loadImage(item.getToken(), 0);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)netImageView.getLayoutParams();
            // The height keeps the proportions cellWidth * delay / timeout; e.g. a 500px width
            // with delay 200 and timeout 1000 gives 100px.
            nHeight = cellWidth * item.getDelay() / item.getTimeout();
            lp.height = nHeight;
            netImageView.setLayoutParams(lp);
        }

        TextView infoView = (TextView)this.findViewById(R.id.textview_id);
        // An empty tag hides the line; otherwise the localized label, a colon and two spaces
        // precede the tag.
        if (TextUtils.isEmpty(item.getTag())) {
            infoView.setVisibility(View.GONE);
        } else {
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(this.activity.getString(R.string.rt_pop_advertise_desc) + ":  " + item.getTag());
        }
    }
}
