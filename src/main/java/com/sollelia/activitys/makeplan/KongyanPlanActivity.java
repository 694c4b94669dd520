/*
 * Chooser screen. It starts ControlQtyActivity or ControlTimeActivity for a result, or applies the
 * default plan through ReminderScheduler.applyDefaultPlan when the confirm button is pressed. A
 * RESULT_OK from either sub-screen is passed up and this screen finishes, so a plan saved there
 * also closes the chooser.
 */
package com.sollelia.activitys.makeplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import util.ReminderScheduler;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

public class KongyanPlanActivity extends baseActivityWithTitlebar {
    final int qtyRequestCode =1;
    final int timeRequestCode =2;
    Button confirmButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kongyan_plan);
        toolbar.setTitle(R.string.tishi_biaoliu);
        confirmButton = findViewById(R.id.btn_skip);
        findViewById(R.id.btn_conyrolbycount).setOnClickListener(clickListener);
        findViewById(R.id.btn_conyrolbytime).setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // post runs the adjustment later on the UI thread, after onCreate has returned, rather
        // than during it.
        confirmButton.post(new Runnable() {
            @Override
            public void run() {
                // lift the button above the bottom inset
                int paddingBottom = AppUtils.getBottomInset(KongyanPlanActivity.this, getWindow());
                if (paddingBottom > 0) {
                    // The cast assumes the button's parent is a RelativeLayout. The inset is added
                    // to the existing margin rather than replacing it.
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) confirmButton.getLayoutParams();
                    lp.bottomMargin += paddingBottom;
                    confirmButton.setLayoutParams(lp);
                }
            }
        });

        // The confirm button is disabled while ReminderScheduler.needsRefill reports true for the
        // current plan.
        if (ReminderScheduler.needsRefill(app.getPlan())) {
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setEnabled(true);
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(v.getId()==R.id.btn_conyrolbycount){
                Intent intent2=new Intent();
                intent2.setClass(KongyanPlanActivity.this, ControlQtyActivity.class);
                startActivityForResult(intent2, qtyRequestCode);
            }else if(v.getId()==R.id.btn_conyrolbytime){
                Intent intent3=new Intent();
                intent3.setClass(KongyanPlanActivity.this, ControlTimeActivity.class);
                startActivityForResult(intent3, timeRequestCode);

            }
            else if(v.getId()== confirmButton.getId()){
                ReminderScheduler.applyDefaultPlan(context, app.getPlan());
                setResult(RESULT_OK);
                finish();
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked: an OK result from either sub-screen closes this one the
        // same way.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
