/*
 * A form for recording why a training run or an abstinence run failed, using checkbox cells plus
 * free text. The "isjieyan" intent extra picks the cell labels and hides the seventh cell for
 * abstinence. The toolbar action checks the input, then SubmitReasonTask sends the checked codes
 * and, if that does not fail, the text. The returned code decides whether the screen closes or
 * shows a message. Leaving with unsent input asks for confirmation first.
 */
package com.sollelia.activitys.trainingfail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import util.AppUtils;
import util.ReminderScheduler;

import app.network.requests.AddFailReasonRequest;
import app.rt.AddRtRequest;

import com.sollelia.R;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextCheckboxCell2;

public class TrainingFailNewRtActivity extends baseActivityWithTitlebar {

    /**
     * 0 means training and any other value means abstinence. It picks the labels and is sent with
     * the reason codes.
     */
    int jieyanFlag;
    EditText reasonInput;
    /**
     * reasonText and reasonCodes are captured on the UI thread just before SubmitReasonTask
     * starts, and the task reads them.
     */
    String reasonText;
    String reasonCodes;
    SKTextCheckboxCell2 reasonCell0;
    SKTextCheckboxCell2 reasonCell1;
    SKTextCheckboxCell2 reasonCell2;
    SKTextCheckboxCell2 reasonCell3;
    SKTextCheckboxCell2 reasonCell4;
    SKTextCheckboxCell2 reasonCell5;
    SKTextCheckboxCell2 reasonCell6;

    /**
     * Checks run in this order: both inputs empty, blocked words, then a missing contact when text
     * is present. Codes alone skip the contact check, and text without a contact opens LoginPage
     * instead of submitting.
     */
    private final View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            reasonText = reasonInput.getText().toString().trim();
            reasonCodes = collectReasonCodes();
            if (TextUtils.isEmpty(reasonText) && TextUtils.isEmpty(reasonCodes)) {
                Toast.makeText(getApplicationContext(), R.string.IsEmpty, Toast.LENGTH_SHORT).show();
            } else if (AppUtils.containsBlockedWord(context, reasonText)) {
                Toast.makeText(getApplicationContext(), R.string.BlockedText, Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(reasonText) && !AppUtils.hasAnyContact(app.getMeasurement())) {
                Intent intent = new Intent();
                intent.setClass(context, LoginPage.class);
                context.startActivity(intent);
            } else {
                showLoading();
                new SubmitReasonTask().execute();
            }
        }
    };

    /**
     * Joins the checked cell indices in ascending order, separated by commas. Checking cells 1 and
     * 4 builds ",1,4", and dropping the leading comma gives "1,4". With none checked it returns
     * "".
     */
    private String collectReasonCodes() {
        StringBuilder textList = new StringBuilder();
        if (reasonCell0.isChecked()) {
            textList.append(",0");
        }
        if (reasonCell1.isChecked()) {
            textList.append(",1");
        }
        if (reasonCell2.isChecked()) {
            textList.append(",2");
        }
        if (reasonCell3.isChecked()) {
            textList.append(",3");
        }
        if (reasonCell4.isChecked()) {
            textList.append(",4");
        }
        if (reasonCell5.isChecked()) {
            textList.append(",5");
        }
        if (reasonCell6.isChecked()) {
            textList.append(",6");
        }
        if (textList.toString().length() > 0) {
            return textList.toString().substring(1);
        } else {
            return "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_training_fail_new_rt);
        toolbar.setTitle(R.string.FailReason);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(submitListener);
        reasonInput = findViewById(R.id.new_rt_input);
        reasonCell0 = findViewById(R.id.fail_id0);
        reasonCell1 = findViewById(R.id.fail_id1);
        reasonCell2 = findViewById(R.id.fail_id2);
        reasonCell3 = findViewById(R.id.fail_id3);
        reasonCell4 = findViewById(R.id.fail_id4);
        reasonCell5 = findViewById(R.id.fail_id5);
        reasonCell6 = findViewById(R.id.fail_id6);
        // A missing extra counts as 0, which is training.
        jieyanFlag = getIntent().getIntExtra("isjieyan", 0);
        if (0 == jieyanFlag) {
            reasonCell0.titleText.setText(R.string.FailReason0);
            reasonCell1.titleText.setText(R.string.FailReason1);
            reasonCell2.titleText.setText(R.string.FailReason2);
            reasonCell3.titleText.setText(R.string.FailReason3);
            reasonCell4.titleText.setText(R.string.FailReason4);
            reasonCell5.titleText.setText(R.string.FailReason5);
            reasonCell6.titleText.setText(R.string.FailReason6);
        } else {
            reasonCell0.titleText.setText(R.string.AbstinenceFailReason0);
            reasonCell1.titleText.setText(R.string.AbstinenceFailReason1);
            reasonCell2.titleText.setText(R.string.AbstinenceFailReason2);
            reasonCell3.titleText.setText(R.string.AbstinenceFailReason3);
            reasonCell4.titleText.setText(R.string.AbstinenceFailReason4);
            reasonCell5.titleText.setText(R.string.AbstinenceFailReason5);
            // Only six abstinence reasons exist, so the seventh cell is hidden.
            reasonCell6.setVisibility(View.GONE);
        }
    }

    /**
     * With typed text or a checked cell, back shows a dialog and returns false. OK then finishes
     * the screen and Cancel keeps it open. With no input, back is allowed at once.
     */
    @Override
    protected boolean isBackAllowed() {
        if (!TextUtils.isEmpty(reasonInput.getText().toString().trim()) || !TextUtils.isEmpty(collectReasonCodes())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.CancelTraining);
            builder.setTitle(R.string.Warning);
            builder.setPositiveButton(getResources().getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    TrainingFailNewRtActivity.this.finish();
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return false;
        }
        return true;
    }


    private class SubmitReasonTask extends AsyncTask<Void, Void, Integer> {

        /**
         * 0 means success. A non-zero reply to the codes request becomes 1, which skips sending
         * the text and ends as a server-error message.
         */
        protected Integer submitReason(Void...voids) {
            int result = 0;
            if (!TextUtils.isEmpty(reasonCodes)) {
                AddFailReasonRequest reasonRequest = new AddFailReasonRequest();
                if (reasonRequest.addFailReason(jieyanFlag, app.getCurrentRecord().getEndTime(), reasonCodes) != 0) {
                    result = 1;
                }
            }
            if (result == 0 && !TextUtils.isEmpty(reasonText)) {
                // The field is overwritten with the masked text, so the text that is sent is what
                // the field holds from here on.
                reasonText = AppUtils.maskBlockedWords(context, reasonText);
                // Whatever code addRt returns becomes the task result unchanged, and
                // onSubmitResult interprets it.
                result = new AddRtRequest(context).addRt(
                        app.getMeasurement().getName(),
                        app.getToken(),
                        app.getCurrentRecord().getStepCount(),
                        String.valueOf(ReminderScheduler.getLastTimestamp(app.getCurrentRecord())),
                        0,
                        0,
                        0,
                        0,
                        "",
                        5,
                        0,
                        0,
                        reasonText,
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        "",
                        ""
                );
            }
            return result;
        }

        /**
         * 0 saves the current time in milliseconds via setFileId and closes. 2 or 7 show the
         * blocked-account message and close, and only 2 also marks the app as blocked. 4 and any
         * other code, including 1, show a message and leave the form open.
         */
        protected void onSubmitResult(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            if (result == 0) {
                app.getSettings().setFileId(System.currentTimeMillis());
                finish();
            } else if (result == 2 || result == 7) {
                Toast.makeText(getApplicationContext(), R.string.BlockedAccount, Toast.LENGTH_SHORT).show();
                if (result == 2) {
                    app.setBlocked(true);
                }
                finish();
            } else if (result == 4) {
                Toast.makeText(getApplicationContext(), R.string.AlreadyPostFailReason, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.InternalServerError, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            return submitReason(voids);
        }

        @Override
        protected void onPostExecute(Integer o) {
            onSubmitResult(o);
        }
    }
}
