/*
 * Draws queue progress as a bar, a position tab and a "me" marker on a scale of max positions. On
 * each call, offsets are recomputed from screenWidth and fixed dp sizes, then written as widths
 * and left margins of RelativeLayout children. The status code picks the texts and how the offset
 * is found: 0 is start, 1 is scaled or capped at the end, 2 within max is scaled, and everything
 * else is past the end.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;

import java.util.Date;

public class SettingProgressView extends LinearLayout {

    Context context;
    /**
     * Starts at 100 and becomes 135 once a creation date before the cutoff is passed; it is never
     * set back on later calls.
     */
    int max = 100;

    public SettingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_setting_progress, this, true);
    }

    public void updateProgress(int status, int position, int totalCount, int applyCount, int screenWidth, String urlString) {
        // Settings created before 2021-04-01 use a larger maximum
        if(!TextUtils.isEmpty(urlString)) {
            Date createAt = AppUtils.parseDate(urlString);
            Date limit = AppUtils.parseDate("2021-04-01");
            if(createAt.getTime() < limit.getTime()) {
                max = 135;
                ((TextView)findViewById(R.id.textViewHint)).setText(R.string.app_info_old_setting_title);
            }
        }

        // baseWidth is kept free at the track's right end, left is the shortest bar, and the tab
        // and marker are centered by subtracting half of tabWidth and half of minWidth.
        int baseWidth = AppUtils.dpToPx(context, 32);
        int left = AppUtils.dpToPx(context, 20);
        int minWidth = AppUtils.dpToPx(context, 18);
        int tabWidth = AppUtils.dpToPx(context, 70);

        // The usable width is the screen minus 20dp, and the track begins leftPadding (10dp) in.
        int width = screenWidth - AppUtils.dpToPx(context, 20);
        int leftPadding = AppUtils.dpToPx(context, 10);

        TextView textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        TextView textViewCount = (TextView) findViewById(R.id.textViewCount);
        TextView textViewMax = (TextView) findViewById(R.id.textViewMax);
        TextView textViewPosition = (TextView) findViewById(R.id.textViewPosition);
        View viewProgress = findViewById(R.id.viewProgress);
        View imageViewMe = (ImageView) findViewById(R.id.imageViewMe);

        // Status 0 shows only the shortest bar and centers the tab and marker at leftPadding +
        // left; the max label is hidden.
        if(status == 0) {
            textViewMax.setVisibility(GONE);
            textViewInfo.setText(R.string.app_info_register_message);
            textViewCount.setText(String.valueOf(applyCount));
            textViewPosition.setText(R.string.app_enter_company);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
            layoutParams.width = left;
            viewProgress.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParamsP = (RelativeLayout.LayoutParams) textViewPosition.getLayoutParams();
            int margin = leftPadding + left;
            layoutParamsP.leftMargin = margin - tabWidth/2;
            textViewPosition.setLayoutParams(layoutParamsP);

            RelativeLayout.LayoutParams layoutParamsM = (RelativeLayout.LayoutParams) imageViewMe.getLayoutParams();
            layoutParamsM.leftMargin = margin - minWidth/2;
            imageViewMe.setLayoutParams(layoutParamsM);
        } else if(status == 1) {
            textViewInfo.setText(R.string.app_info_waiting_message);
            textViewCount.setText(String.valueOf(applyCount));
            textViewMax.setText(String.format(getContext().getString(R.string.app_max_pos), totalCount));
            textViewPosition.setText(String.format(getContext().getString(R.string.app_user_pos), position));

            // Scales position linearly from leftPadding + left to leftPadding + width − baseWidth,
            // capped at max. At 1 px per dp, screenWidth 380 gives width 360 and a span of 308;
            // position 50 of 100 gives 154 + 30 = 184. The bar is then 174 wide, the tab margin
            // 149 and the marker margin 175. At max or beyond the offset is 338.
            int offset = position >= max ? (width + leftPadding - baseWidth) :
                    ((width - baseWidth - left) * position / max + leftPadding + left);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
            layoutParams.width = offset - leftPadding;
            viewProgress.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParamsP = (RelativeLayout.LayoutParams) textViewPosition.getLayoutParams();
            layoutParamsP.leftMargin = offset - tabWidth/2;
            textViewPosition.setLayoutParams(layoutParamsP);

            RelativeLayout.LayoutParams layoutParamsM = (RelativeLayout.LayoutParams) imageViewMe.getLayoutParams();
            layoutParamsM.leftMargin = offset - minWidth/2;
            imageViewMe.setLayoutParams(layoutParamsM);

        } else if(status == 2 && position <= max) {
            textViewInfo.setText(R.string.app_info_order_message);
            textViewCount.setVisibility(GONE);
            findViewById(R.id.textViewCo).setVisibility(GONE);
            textViewMax.setText(String.format(getContext().getString(R.string.app_max_pos), totalCount));
            textViewPosition.setText(String.format(getContext().getString(R.string.app_user_pos), position));

            int offset = leftPadding + left + (width - baseWidth - left) * position / max;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
            layoutParams.width = offset - leftPadding;
            viewProgress.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParamsP = (RelativeLayout.LayoutParams) textViewPosition.getLayoutParams();
            layoutParamsP.leftMargin = offset - tabWidth/2;
            textViewPosition.setLayoutParams(layoutParamsP);

            RelativeLayout.LayoutParams layoutParamsM = (RelativeLayout.LayoutParams) imageViewMe.getLayoutParams();
            layoutParamsM.leftMargin = offset - minWidth/2;
            imageViewMe.setLayoutParams(layoutParamsM);
        } else {
            textViewInfo.setText(R.string.app_info_seeding_message);
            textViewCount.setText(String.valueOf(applyCount));
            textViewMax.setText(String.format(getContext().getString(R.string.app_max_pos), totalCount));
            textViewPosition.setText(R.string.app_finished);

            int offset = width + leftPadding - baseWidth + AppUtils.dpToPx(context, 13);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewProgress.getLayoutParams();
            layoutParams.width = offset - leftPadding;
            viewProgress.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParamsP = (RelativeLayout.LayoutParams) textViewPosition.getLayoutParams();
            layoutParamsP.leftMargin = offset - tabWidth/2;
            textViewPosition.setLayoutParams(layoutParamsP);

            RelativeLayout.LayoutParams layoutParamsM = (RelativeLayout.LayoutParams) imageViewMe.getLayoutParams();
            layoutParamsM.leftMargin = offset - minWidth/2;
            imageViewMe.setLayoutParams(layoutParamsM);
        }
    }
}
