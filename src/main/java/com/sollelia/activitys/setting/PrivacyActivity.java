/*
 * Lets the user toggle two privacy options, stored in app.getMeasurement() as integer flags where
 * 0 means allowed. onCreate maps each flag to a checkbox, and the action button maps the boxes
 * back. If neither flag changed, the request is skipped; otherwise both flags are sent from a
 * worker thread. The worker posts a success or failure code to handler, and handleMessage saves
 * the flags and closes only on success.
 */
package com.sollelia.activitys.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextCheckboxCell2;

import app.user.PrivacyUpdateRequest;

public class PrivacyActivity extends baseActivityWithTitlebar implements View.OnClickListener, Handler.Callback {

    SKTextCheckboxCell2 shareCell;
    SKTextCheckboxCell2 adCell;

    /**
     * trackingFlag is stored with setBaseline and personalizeFlag with setCycle, so the share cell
     * pairs with the baseline and the ad cell with the cycle.
     */
    int trackingFlag;
    int personalizeFlag;

    int successWhat = 0;
    int failureWhat = 1;

    Handler handler;

    @Override
    public boolean handleMessage(Message msg) {
        dismissProgress();
        // Example: a checked share cell gives trackingFlag 0, which is stored as baseline 0, so
        // onCreate shows the cell checked next time.
        if (msg.what == successWhat){
            app.getMeasurement().setCycle(personalizeFlag);
            app.getMeasurement().setBaseline(trackingFlag);
            setResult(RESULT_OK);
            finish();
        }else{
            // While the activity is paused, the toast is skipped and the button stays disabled.
            if (msg.what == failureWhat && !paused){
                Toast.makeText(getApplicationContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                actionButton.setEnabled(true);
            }
        }
        return false;
    }

    @Override
    public void onClick(View v){
        if (v.getId() == actionButton.getId()){
            // a checked cell is stored as 0, an unchecked one as 1
            trackingFlag = shareCell.isChecked() ? 0 : 1;
            personalizeFlag = adCell.isChecked() ? 0 : 1;

            if (app.getMeasurement().getCycle() == personalizeFlag
                && app.getMeasurement().getBaseline() == trackingFlag) {
                finish();
                return;
            }

            actionButton.setEnabled(false);
            showLoading();

            Thread th = new Thread(){
                @Override
                public void run(){
                    PrivacyUpdateRequest update = new PrivacyUpdateRequest();
                    // Runs off the main thread; the result reaches the main thread only through
                    // handler messages.
                    if (update.updatePrivacy(trackingFlag, personalizeFlag) == 0){
                        handler.sendEmptyMessage(successWhat);
                    }else{
                        handler.sendEmptyMessage(failureWhat);
                    }
                }
            };
            th.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);

        toolbar.setTitle(R.string.privacy);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        shareCell = (SKTextCheckboxCell2) findViewById(R.id.privacy_allow_share);
        adCell = (SKTextCheckboxCell2) findViewById(R.id.privacy_allow_ad);

        // Inverse of the mapping in onClick: only a value of exactly 0 checks the cell, and any
        // other value leaves it clear.
        if (app.getMeasurement().getBaseline() == 0){
            shareCell.setChecked(true);
        }else{
            shareCell.setChecked(false);
        }

        if (app.getMeasurement().getCycle() == 0){
            adCell.setChecked(true);
        }else{
            adCell.setChecked(false);
        }

        handler = new Handler(this);
    }
}
