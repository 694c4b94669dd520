/*
 * Offers two ways to reset the plan: open LastSmokingTimeActivity to set a new time, or apply plan
 * code 3 with zero values right away. In both cases a successful outcome is reported with
 * RESULT_OK and this screen finishes.
 */
package com.sollelia.activitys.makeplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import util.ReminderScheduler;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

public class ResetPlanActivity extends baseActivityWithTitlebar {
    final int requestCode=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_plan);
        toolbar.setTitle(R.string.reset_plan);
        findViewById(R.id.btn_lastsmoketime).setOnClickListener(clickListener);
        findViewById(R.id.btn_jieshuzhenliao).setOnClickListener(clickListener);
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId()==R.id.btn_lastsmoketime){
                Intent intent=new Intent();
                intent.setClass(ResetPlanActivity.this, LastSmokingTimeActivity.class);
                startActivityForResult(intent, requestCode);
            }else if(v.getId()==R.id.btn_jieshuzhenliao){
                // Applies plan code 3 with zero start, period and change and false for the
                // boolean, then closes without asking for more input.
                ReminderScheduler.applyPlan(context, 3, 0, 0, 0, false, app.getPlan());
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK reply from the time screen is passed up; cancelling there leaves this screen
        // open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
