/*
 * Displays one tier row: a title, a medal image, a description and an optional second line.
 * bindView fills the first three from the tier code, the description string and the two values
 * passed on to the medal view; setDesc2 fills the second line and makes it visible.
 */
package com.sollelia.activitys.training.leveldesc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.TierUtils;

import com.sollelia.R;
import com.sollelia.view.SKTrainingLevelMedalView;

public class LevelDescView extends RelativeLayout {

    Context context;

    public LevelDescView(Context context) {
        super(context);
        init(context);
    }

    public LevelDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.relativelayout_level_desc, this);

        findViewById(R.id.text_desc2).setVisibility(GONE); // hidden until setDesc2 is called
    }

    /**
     * The title comes from TierUtils.getTierName for iTier, not from strDesc, which only fills the
     * description; child views are looked up on each call rather than kept in fields.
     */
    public void bindView(int iTier, String strDesc, int nEdu, int nMajor) {

        TextView textTitle = (TextView) findViewById(R.id.text_subtitle);
        TextView textDesc = (TextView) findViewById(R.id.text_desc);

        SKTrainingLevelMedalView levelMedalView = (SKTrainingLevelMedalView) findViewById(R.id.image_level);

        textTitle.setText(TierUtils.getTierName(context, iTier));
        levelMedalView.setMedals(iTier, nEdu, nMajor);

        textDesc.setText(strDesc);
    }

    public void setDesc2(String strDesc) {
        TextView textLevelCount = (TextView) findViewById(R.id.text_desc2);
        textLevelCount.setVisibility(VISIBLE);
        textLevelCount.setText(strDesc);
    }
}
