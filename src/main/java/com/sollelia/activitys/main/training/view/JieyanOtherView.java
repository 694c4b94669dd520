/*
 * Hosts two menu rows that each open a different screen. Both rows share one listener that
 * dispatches on the tapped view's id.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollelia.R;
import com.sollelia.activitys.makeplan.ResetPlanActivity;
import com.sollelia.activitys.training.timeline.TimelineListActivity;

public class JieyanOtherView extends LinearLayout {

    Context context;

    public JieyanOtherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.app_jieyan_other, this);
        // Both containers are wired to the same listener. A new row needs its id added here and a
        // matching branch in onClick.
        findViewById(R.id.container_timeline).setOnClickListener(menuClickListener);
        findViewById(R.id.container_make_training_plan).setOnClickListener(menuClickListener);
    }

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Any id other than the two known containers falls through both branches and does
            // nothing.
            if (v.getId() == R.id.container_timeline) {
                Intent intent = new Intent();
                intent.setClass(context, TimelineListActivity.class);
                context.startActivity(intent);
            } else if (v.getId() == R.id.container_make_training_plan) {
                Intent intent = new Intent();
                intent.setClass(context, ResetPlanActivity.class);
                context.startActivity(intent);
            }
        }
    };
}
