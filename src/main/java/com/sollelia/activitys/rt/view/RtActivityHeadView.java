/*
 * A vertical header that lists an activity's detail sections, an optional share row and an end
 * label. Callers pass the details to addDetailSections; each call with a non-empty list appends
 * another block, while a null or empty list adds nothing at all.
 */
package com.sollelia.activitys.rt.view;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.SKActivityDetailInfo;
import com.sollelia.view.ListViewCellContentDesc;
import com.sollelia.view.ListViewCellShare;

import java.util.Iterator;
import java.util.List;

public class RtActivityHeadView extends LinearLayout {

    private Activity activity;
    /**
     * Width handed to every ListViewCellContentDesc built for a section.
     */
    private int descWidth;

    public RtActivityHeadView(Activity context, int descWidth) {
        super(context);
        this.activity = context;
        this.descWidth = descWidth;
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addDetailSections(List<SKActivityDetailInfo> detailList, String title, String imgUrl, String originUrl) {
        if ((detailList != null) && (detailList.size() > 0)) {
            // 10dp, used for the block's top and bottom padding and for the end label's margins.
            final int dpMargin = AppUtils.dpToPx(activity, 10);

            LinearLayout sectionsView = new LinearLayout(activity);
            sectionsView.setLayoutParams(new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            sectionsView.setOrientation(LinearLayout.VERTICAL);
            sectionsView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.ColorTextWhite));
            sectionsView.setPadding(0, dpMargin, 0, dpMargin);

            // One content view per detail item, added in list order.
            for (int i = 0; i < detailList.size(); i++) {
                ListViewCellContentDesc contentDesc = new ListViewCellContentDesc(this.activity, descWidth);
                SKActivityDetailInfo item = detailList.get(i);
                contentDesc.bind(item.getName(), item.getDescription(), item.getStatus(),
                        item.getType(), item.getStartTime(), item.getEndTime(),
                        item.getJoinCount(), item.getMaxCount(), item.getCoverUrl(),
                        item.getSortNo(), item.getIsOpen(), item.getStartDate(),
                        item.getEndDate(), item.getLevel(), item.getRank());
                sectionsView.addView(contentDesc);
            }

            this.addView(sectionsView);

            // The share row is added only when both title and originUrl are non-empty, and it goes
            // inside the white block after the sections.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(originUrl)) {
                String detailId = null;
                // The share id is the first non-empty section name; it stays null when every name
                // is empty.
                Iterator itemIt = detailList.iterator();
                while (itemIt.hasNext()) {
                    SKActivityDetailInfo item = (SKActivityDetailInfo)itemIt.next();
                    if (!TextUtils.isEmpty(item.getName())) {
                        detailId = item.getName();
                        break;
                    }
                }

                ListViewCellShare shareView = new ListViewCellShare(this.activity);
                shareView.setShareData(title, detailId, imgUrl, originUrl);
                sectionsView.addView(shareView);
            }

            // The end label sits below the block, indented 10dp with a 20dp top margin, its text
            // size read in pixels from the dimension resource.
            TextView endLabel = new TextView(activity);
            LinearLayout.LayoutParams lp1 = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp1.leftMargin = dpMargin;
            lp1.topMargin = 2 * dpMargin;
            endLabel.setLayoutParams(lp1);
            endLabel .setTextColor(ContextCompat.getColor(this.activity, R.color.ColorTextGray3));
            endLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimension(R.dimen.text_small));
            endLabel.setText(R.string.rt_activity_end);

            this.addView(endLabel);
        }
    }
}
