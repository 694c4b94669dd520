/*
 * Screen where the user sets a count-based plan: a starting number, an optional period in days
 * with a per-period change, and a second radio pair whose state is passed on as a boolean.
 * onCreate prefills the fields from the stored plan or the profile. Focus and check listeners keep
 * the fields and radio pairs consistent. The action button either saves at once, when settings
 * report active, or first opens SleepTimeActivity and saves only if that returns RESULT_OK.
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

public class ControlQtyActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    int requestCode=1;
    EditText countEdit;
    RadioButton noLimitRadio;
    RadioButton limitRadio;
    EditText periodDaysEdit;
    EditText periodChangeEdit;
    RadioButton radioOne;
    RadioButton radioTwo;
    /**
     * Bound handed to parseClampedInt for the period-days field, both on focus loss and when
     * reading values for saving.
     */
    final int maxDays=365;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_qty);

        toolbar.setTitle(getString(R.string.controlbysmokecount));
        actionButton.setVisibility(View.VISIBLE);
        // The label shows which path onClick will take: confirm saves right away, while final_step
        // goes on to SleepTimeActivity.
        if(app.getSettings().getActive()){
            actionButton.setText(R.string.confirm);
        }else{
            actionButton.setText(R.string.final_step);
        }

        actionButton.setOnClickListener(this);

        countEdit = findViewById(R.id.edit4);
        noLimitRadio = findViewById(R.id.radio_control_none);
        limitRadio = findViewById(R.id.radio_control_limit);
        periodDaysEdit = findViewById(R.id.edit2);
        periodChangeEdit = findViewById(R.id.edit3);
        radioOne = findViewById(R.id.radio_change_yes);
        radioTwo = findViewById(R.id.radio_change_no);
        countEdit.setOnFocusChangeListener(focusListener);
        periodDaysEdit.setOnFocusChangeListener(focusListener);
        periodChangeEdit.setOnFocusChangeListener(focusListener);
        noLimitRadio.setOnCheckedChangeListener(checkedListener);
        limitRadio.setOnCheckedChangeListener(checkedListener);
        radioOne.setOnCheckedChangeListener(checkedListener);
        radioTwo.setOnCheckedChangeListener(checkedListener);

        // Prefill happens only for schema version 2 with distance 1, which is the same code this
        // screen sends as plantype and to applyPlan. getHeartRate fills the count, and the min/max
        // pair fills the period fields.
        if (app.getPlan().getSchemaVersion() == 2 && app.getPlan().getDistance() == 1) {
            countEdit.setText(String.valueOf(app.getPlan().getHeartRate()));

            // A non-positive value on either side means no limit, so the period fields keep their
            // layout text.
            if(app.getPlan().getMinHeartRate()<=0 || app.getPlan().getMaxHeartRate()<=0){
                noLimitRadio.setChecked(true);
            }else{
                limitRadio.setChecked(true);
                periodDaysEdit.setText(String.valueOf(app.getPlan().getMinHeartRate()));
                periodChangeEdit.setText(String.valueOf(app.getPlan().getMaxHeartRate()));
            }
        } else {
            noLimitRadio.setChecked(true);
            int initialSmokes = app.getProfile().getSampleSize();
            // A profile sample size of 0 falls back to showing 20.
            if(initialSmokes==0){initialSmokes=20;}
            countEdit.setText(String.valueOf(initialSmokes));
        }
        // The encrypt setting picks the initial radio of the second pair; savePlan later passes
        // radioTwo.isChecked() to applyPlan.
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
                // Entering a period field implies the limited mode, so it checks limitRadio, which
                // through checkedListener clears noLimitRadio.
                if (view==periodDaysEdit||view==periodChangeEdit) {
                    limitRadio.setChecked(true);
                }
            } else {
                // On focus loss the text is parsed with parseClampedInt and the result is written
                // back, so the field shows the parsed number.
                if (view==countEdit) {
                    int nextNum=AppUtils.parseClampedInt(countEdit.getText().toString(),99,0,0);
                    countEdit.setText(String.valueOf(nextNum));
                } else if (view==periodDaysEdit) {
                    int nextNum=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxDays,0,0);
                    periodDaysEdit.setText(String.valueOf(nextNum));
                } else if (view==periodChangeEdit) {
                    int nextNum=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),99,0,0);
                    periodChangeEdit.setText(String.valueOf(nextNum));
                }
            }
        }
    };
    CompoundButton.OnCheckedChangeListener checkedListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The radios are paired by hand: checking one clears its partner. Events with
            // isChecked false, including those fired by these setChecked(false) calls, are
            // ignored, which stops the clearing from bouncing back.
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
        // The field being edited may still have focus, so its focus-loss parsing hasn't run yet;
        // all three fields are parsed and written back here before savePlan can re-read them.
        int nextNum=AppUtils.parseClampedInt(countEdit.getText().toString(),99,0,0);
        int periodDays=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxDays,0,0);
        int changeNum=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),99,0,0);
        countEdit.setText(String.valueOf(nextNum));
        periodDaysEdit.setText(String.valueOf(periodDays));
        periodChangeEdit.setText(String.valueOf(changeNum));
        if (v==actionButton) {
            // A count of 0 is rejected with a toast, and nothing is saved.
            if(nextNum==0){
                Toast.makeText(context,R.string.quantityatleastone,Toast.LENGTH_SHORT).show();
                return;
            }

            if(app.getSettings().getActive()){
                savePlan();
                setResult(RESULT_OK);
                finish();
                return;
            }

            // This zeroes only the value sent to SleepTimeActivity and leaves the field text as it
            // is; savePlan applies the same zeroing on its own.
            if(noLimitRadio.isChecked()){
                changeNum=0;
            }
            Intent intent=new Intent();
            intent.setClass(this, SleepTimeActivity.class);
            intent.putExtra("needCheckPlanValid",true);
            intent.putExtra("plantype",1);
            intent.putExtra("startTimeMs",System.currentTimeMillis());
            intent.putExtra("startNum",nextNum);
            intent.putExtra("periodDays",periodDays);
            intent.putExtra("periodChangeNum",changeNum);
            startActivityForResult(intent,requestCode);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Any other request code or a non-OK result leaves this screen open with nothing saved.
        if(requestCode==this.requestCode){
            if(resultCode==RESULT_OK){
                savePlan();
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    private void savePlan(){
        int nextNum=AppUtils.parseClampedInt(countEdit.getText().toString(),99,0,0);
        int periodDays=AppUtils.parseClampedInt(periodDaysEdit.getText().toString(),maxDays,0,0);
        int changeNum=AppUtils.parseClampedInt(periodChangeEdit.getText().toString(),99,0,0);
        if(noLimitRadio.isChecked()){
            changeNum=0;
        }
        // The profile sample size is filled in only while it is still 0, so an existing value is
        // kept.
        if (app.getProfile().getSampleSize() == 0) {
            app.getProfile().setSampleSize(nextNum);
        }
        ReminderScheduler.applyPlan(
                context,
                1,
                nextNum,
                periodDays,
                changeNum,
                radioTwo.isChecked(),
                app.getPlan()
        );
        // The flag is raised only after applyPlan has been handed the new values.
        app.setPlanChanged(true);
    }
}
