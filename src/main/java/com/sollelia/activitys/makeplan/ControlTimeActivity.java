/*
 * Screen where the user sets a time-based plan in minutes, with an optional period in days and a
 * per-period change in minutes. Fields are prefilled from the stored plan, normalized on focus
 * loss, and the radio pairs are kept exclusive by hand. On the action button, the plan is saved
 * right away only if settings report active and ReminderScheduler.estimateRemaining returns a
 * positive value. Every other case goes through SleepTimeActivity and saves only on RESULT_OK.
 * savePlan re-reads the fields, so their text must hold the final values.
 */
package com.sollelia.activitys.makeplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import util.ReminderScheduler;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.setting.SleepTimeActivity;

public class ControlTimeActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    int requestCode=1;
    EditText timeEdit;
    RadioButton noLimitRadio;
    RadioButton limitRadio;
    EditText periodDaysEdit;
    EditText periodChangeEdit;
    RadioButton radioOne;
    RadioButton radioTwo;
    /**
     * maxTimeMinutes bounds both the start time and the per-period change; minTimeMinutes is the
     * shortest start time onClick accepts without a toast.
     */
    final int maxTimeMinutes=1320;
    final int minTimeMinutes=10;
    final int maxPeriodDays=365;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_time);

        toolbar.setTitle(getString(R.string.control_by_smoke_time));
        actionButton.setVisibility(View.VISIBLE);
        if(app.getSettings().getActive()){
            actionButton.setText(R.string.confirm);
        }else{
            actionButton.setText(R.string.final_step);
        }

        actionButton.setOnClickListener(this);

        timeEdit = findViewById(R.id.edit1);
        noLimitRadio = findViewById(R.id.radio_time_none);
        limitRadio = findViewById(R.id.radio_time_limit);
        periodDaysEdit = findViewById(R.id.edit2);
        periodChangeEdit = findViewById(R.id.edit3);
        radioOne = findViewById(R.id.radio_change_yes);
        radioTwo = findViewById(R.id.radio_change_no);
        timeEdit.setOnFocusChangeListener(focusListener);
        periodDaysEdit.setOnFocusChangeListener(focusListener);
        periodChangeEdit.setOnFocusChangeListener(focusListener);
        noLimitRadio.setOnCheckedChangeListener(checkedListener);
        limitRadio.setOnCheckedChangeListener(checkedListener);
        radioOne.setOnCheckedChangeListener(checkedListener);
        radioTwo.setOnCheckedChangeListener(checkedListener);

        // Prefill happens only for schema version 2 with distance 2, which is the code this screen
        // sends as plantype and to applyPlan.
        if (app.getPlan().getSchemaVersion() == 2 && app.getPlan().getDistance() == 2) {
            timeEdit.setText(String.valueOf(app.getPlan().getHeartRate()));

            if(app.getPlan().getMinHeartRate()<=0 || app.getPlan().getMaxHeartRate()<=0){
                noLimitRadio.setChecked(true);
            }else{
                limitRadio.setChecked(true);
                periodDaysEdit.setText(String.valueOf(app.getPlan().getMinHeartRate()));
                periodChangeEdit.setText(String.valueOf(app.getPlan().getMaxHeartRate()));
            }
        } else {
            noLimitRadio.setChecked(true);
            // Without a matching stored plan, the start time defaults to 90 minutes with no limit.
            timeEdit.setText(String.valueOf(90));
        }
        if (app.getSettings().getEncrypt()) {
            radioTwo.setChecked(true);
        } else {
            radioOne.setChecked(true);
        }
    }

    View.OnFocusChangeListener focusListener=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                if (view==periodDaysEdit||view==periodChangeEdit) {
                    limitRadio.setChecked(true);
                }
            } else {
                if (view==timeEdit) {
                    // For the time field, focus loss passes minTimeMinutes to parseClampedInt,
                    // while the two period fields pass 0 in that position.
                    int nextNum=AppUtils.parseClampedInt(timeEdit.getText().toString(),maxTimeMinutes,minTimeMinutes,0);
                    timeEdit.setText(String.valueOf(nextNum));
                } else if (view==periodDaysEdit) {
                    int nextNum=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxPeriodDays,0,0);
                    periodDaysEdit.setText(String.valueOf(nextNum));
                } else if (view==periodChangeEdit) {
                    // The change field is bounded by maxTimeMinutes, not by the period-days limit,
                    // because it holds minutes.
                    int nextNum=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),maxTimeMinutes,0,0);
                    periodChangeEdit.setText(String.valueOf(nextNum));
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking one radio clears its partner; the unchecked event this causes is ignored,
            // so the pair settles after one round.
            if (isChecked) {
                if(buttonView==noLimitRadio){
                    limitRadio.setChecked(false);
                }else if(buttonView==limitRadio){
                    noLimitRadio.setChecked(false);
                }else if(buttonView==radioOne){
                    radioTwo.setChecked(false);
                }else if(buttonView==radioTwo){
                    radioOne.setChecked(false);
                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        // The focused field hasn't been normalized by focus loss yet, so all three fields are
        // parsed and written back first. Here the time field passes 0 where the focus handler
        // passes minTimeMinutes, and the explicit check below rejects a short start: a parsed
        // value of 5 shows the toast and saves nothing.
        int nextMinutes=AppUtils.parseClampedInt(timeEdit.getText().toString(),maxTimeMinutes,0,0);
        int periodDays=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxPeriodDays,0,0);
        int changeMinutes=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),maxTimeMinutes,0,0);
        timeEdit.setText(String.valueOf(nextMinutes));
        periodDaysEdit.setText(String.valueOf(periodDays));
        periodChangeEdit.setText(String.valueOf(changeMinutes));
        if (v==actionButton) {
            if(nextMinutes<minTimeMinutes){
                Toast.makeText(context,R.string.time_atleast_10min,Toast.LENGTH_SHORT).show();
                return;
            }

            // Zeroing happens before the estimate, so estimateRemaining sees the same change value
            // that savePlan will use.
            if(noLimitRadio.isChecked()){
                changeMinutes=0;
            }

            if(app.getSettings().getActive()){
                // The estimate uses the current time, start minutes, period, change and two
                // settings values. A result of 0 or less falls through to SleepTimeActivity even
                // when settings report active.
                long interval=ReminderScheduler.estimateRemaining(System.currentTimeMillis(),
                        2,nextMinutes,periodDays,changeMinutes,
                        app.getSettings().getDescription(),app.getSettings().getLabel());
                if(interval>0){
                    savePlan();
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            }

            Intent intent=new Intent();
            intent.setClass(this, SleepTimeActivity.class);
            intent.putExtra("needCheckPlanValid",true);
            // plantype 2 matches the code savePlan passes to applyPlan.
            intent.putExtra("plantype",2);
            intent.putExtra("startTimeMs",System.currentTimeMillis());
            intent.putExtra("startNum",nextMinutes);
            intent.putExtra("periodDays",periodDays);
            intent.putExtra("periodChangeNum",changeMinutes);
            startActivityForResult(intent,requestCode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only a RESULT_OK reply to this request code saves and closes the screen; anything else
        // leaves it open.
        if(requestCode==this.requestCode){
            if(resultCode==RESULT_OK){
                savePlan();
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    private void savePlan(){
        // Here both minute fields are parsed with 1440 as the bound, while onClick and the focus
        // handler use maxTimeMinutes.
        int nextMinutes=AppUtils.parseClampedInt(timeEdit.getText().toString(),1440,0,0);
        int periodDays=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxPeriodDays,0,0);
        int changeMinutes=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),1440,0,0);
        // With no limit chosen, the change is forced to 0 whatever the field holds; radioTwo's
        // state becomes applyPlan's boolean.
        if(noLimitRadio.isChecked()){
            changeMinutes=0;
        }
        ReminderScheduler.applyPlan(
                context,
                2,
                nextMinutes,
                periodDays,
                changeMinutes,
                radioTwo.isChecked(),
                app.getPlan()
        );
        app.setPlanChanged(true);
    }
}
