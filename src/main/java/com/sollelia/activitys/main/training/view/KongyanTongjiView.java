/*
 * Custom LinearLayout built from XML that inflates view_kongyan_tongji into itself and wires its
 * detail button to open ChartSmokeActivity. The constructor finishes inflating before findViewById
 * runs, and the stored context is used later to start the activity.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollelia.R;
import com.sollelia.activitys.training.chart.ChartSmokeActivity;

public class KongyanTongjiView extends LinearLayout {
    Context context;
    public KongyanTongjiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_kongyan_tongji, this);
        // clickListener is a field initializer, so it has already been assigned by the time this
        // constructor line runs.
        findViewById(R.id.btn_detail).setOnClickListener(clickListener);
    }
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if(v.getId()==R.id.btn_detail){
                Intent intent=new Intent();
                intent.setClass(context, ChartSmokeActivity.class);
                context.startActivity(intent);
            }
        }
    };
}
