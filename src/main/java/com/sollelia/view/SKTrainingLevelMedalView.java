/*
 * Shows up to five medal icons. setMedals turns three scores into icon resource ids through
 * TierUtils and fills the five inflated image slots in order, hiding the ones it does not use.
 */
package com.sollelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sollelia.R;

import util.TierUtils;

public class SKTrainingLevelMedalView extends LinearLayout {

    SKTrainingLevelMedalView self;
    ImageView medal1, medal2, medal3, medal4, medal5;

    public SKTrainingLevelMedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493305, this);
        self = this;

        medal1 = (ImageView) findViewById(R.id.widget_training_medal_1);
        medal2 = (ImageView) findViewById(R.id.widget_training_medal_2);
        medal3 = (ImageView) findViewById(R.id.widget_training_medal_3);
        medal4 = (ImageView) findViewById(R.id.widget_training_medal_4);
        medal5 = (ImageView) findViewById(R.id.widget_training_medal_5);
    }

    /**
     * A resource id of 0 or below hides the slot with GONE, so the slot takes no space in the row.
     */
    private void showMedal(ImageView holder, int resource) {
        if (resource > 0) {
            holder.setVisibility(VISIBLE);
            holder.setImageResource(resource);
        } else {
            holder.setVisibility(GONE);
        }
    }

    /**
     * Slots past the end of the returned array get 0 and are hidden. For example, a two-element
     * array shows medals 1 and 2 and hides 3 to 5, and any ids beyond the fifth are ignored.
     */
    public void setMedals(int bp, int mp, int lp) {

        int[] iconId = TierUtils.getIconIds(bp, mp, lp);

        showMedal(medal1, iconId.length > 0 ? iconId[0] : 0);
        showMedal(medal2, iconId.length > 1 ? iconId[1] : 0);
        showMedal(medal3, iconId.length > 2 ? iconId[2] : 0);
        showMedal(medal4, iconId.length > 3 ? iconId[3] : 0);
        showMedal(medal5, iconId.length > 4 ? iconId[4] : 0);
    }
}
