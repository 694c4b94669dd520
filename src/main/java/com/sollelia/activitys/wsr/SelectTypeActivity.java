/*
 * Lets the user pick one of four subjects with radio buttons that the code keeps mutually
 * exclusive, saving the choice as the owner value in app state. The jumptowsr extra decides
 * whether Done opens WsrActivity or just returns RESULT_OK to the caller; either way the screen
 * finishes.
 */
package com.sollelia.activitys.wsr;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

public class SelectTypeActivity extends baseActivityWithTitlebar implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    RadioButton radioFirst;
    RadioButton radioSecond;
    RadioButton radioThird;
    RadioButton radioFourth;
    boolean jumpToWsr;

    /**
     * Stored values 0, 1 and 2 select the first three buttons; any other value, including the 9
     * written for the fourth button, selects the fourth.
     */
    private void restoreSelection() {
        int type = app.getAppState().getOwner();

        if (type == 0) {
            radioFirst.setChecked(true);
        } else if (type == 1) {
            radioSecond.setChecked(true);
        } else if (type == 2) {
            radioThird.setChecked(true);
        } else {
            radioFourth.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each newly checked button clears the other three; the unchecked callbacks this causes
        // carry false and are ignored, so no loop forms.
        if (isChecked) {
            if (buttonView != radioFirst) {
                radioFirst.setChecked(false);
            }
            if (buttonView != radioSecond) {
                radioSecond.setChecked(false);
            }
            if (buttonView != radioThird) {
                radioThird.setChecked(false);
            }
            if (buttonView != radioFourth) {
                radioFourth.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            // Disabled at once so repeated taps cannot save or navigate twice before finish takes
            // effect.
            actionButton.setEnabled(false);
            int type = -1;
            if (radioFirst.isChecked()) {
                type = 0;
            } else if (radioSecond.isChecked()) {
                type = 1;
            } else if (radioThird.isChecked()) {
                type = 2;
            } else if (radioFourth.isChecked()) {
                // The fourth choice is stored as 9, not 3; with nothing checked the stored value
                // is -1.
                type = 9;
            }
            app.getAppState().setOwner(type);
            if (jumpToWsr) {
                Intent intent = new Intent();
                intent.setClass(this, WsrActivity.class);
                startActivity(intent);
                finish();
            } else {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_wsr_type);
        jumpToWsr = getIntent().getBooleanExtra("jumptowsr", false);
        toolbar.setTitle(R.string.select_subject);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.done);
        actionButton.setOnClickListener(this);
        radioFirst = findViewById(R.id.btn_first);
        radioSecond = findViewById(R.id.btn_second);
        radioThird = findViewById(R.id.btn_third);
        radioFourth = findViewById(R.id.btn_fourth);
        radioFirst.setOnCheckedChangeListener(this);
        radioSecond.setOnCheckedChangeListener(this);
        radioThird.setOnCheckedChangeListener(this);
        radioFourth.setOnCheckedChangeListener(this);
        // Runs after the listeners are attached, so checking the saved button also clears any
        // other button the layout had checked.
        restoreSelection();
    }
}
