/*
 * Collects a report about a user, a message or a group and sends it to the server. Intent extras
 * set the target fields and the title; the user picks one of eight reasons and may add a
 * description. Eight separate RadioButtons behave as one group through onCheckedChanged. The done
 * button runs submitListener, which reads the chosen reason, disables itself and starts
 * ReportTask; ReportTask picks a request by reportType, closes the screen when the result is 0 and
 * otherwise enables the button again.
 */
package com.sollelia.activitys;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import app.api.AddUserReportRequest;
import app.net.tribe.AddTribeUserReportRequest;

import util.AppUtils;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.umeng.umzid.R;

public class UserReportActivity  extends baseActivityWithTitlebar implements CompoundButton.OnCheckedChangeListener {
    RadioButton reasonButton0;
    RadioButton reasonButton1;
    RadioButton reasonButton2;
    RadioButton reasonButton3;
    RadioButton reasonButton4;
    RadioButton reasonButton5;
    RadioButton reasonButton6;
    RadioButton reasonButton7;
    EditText descriptionEdit;

    /**
     * reportType chooses both the title in onCreate and the request sent in ReportTask; 7 and 11
     * have their own branches in each.
     */
    int reportType;
    int reportUserId;
    String tribeName;
    int reportTribeId;
    long reportMessageId;
    String reportMessageContent;
    String reportPhotoUrl;
    /**
     * Index 0 to 7 of the checked reason button, or -1 while none is checked.
     */
    int reportReason;
    String reportDetail;

    /**
     * Reads the activity fields from a background thread; submitListener fills reportReason and
     * reportDetail before execute, and the remaining fields come from onCreate.
     */
    private class ReportTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            int result = -1;

            // Type 11 uses the group request with group id and user id. Type 7 reports the group
            // itself, sending 0 as user id, the group id and name and an empty photo URL. Any
            // other type sends the user, message and photo fields.
            if (reportType == 11) {
                AddTribeUserReportRequest request = new AddTribeUserReportRequest();
                result = request.addUserReport(reportTribeId, reportUserId, reportReason, reportDetail);
            } else {
                AddUserReportRequest request = new AddUserReportRequest();

                if (reportType == 7) {
                    result = request.addUserReport(app.e(), reportType, 0, reportTribeId, tribeName, "",
                            reportReason, reportDetail);
                } else {
                    result = request.addUserReport(app.e(), reportType, reportUserId, reportMessageId,
                            reportMessageContent, reportPhotoUrl, reportReason, reportDetail);
                }

            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            dismissProgress();

            // Only 0 counts as success; any other value shows a failure toast and enables the done
            // button again so the user can retry.
            if (result == 0) {
                Toast.makeText(getApplicationContext(), R.string.report_success, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(), R.string.action_failed, Toast.LENGTH_SHORT).show();
                actionButton.setEnabled(true);
            }
        }
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checks the buttons in order and keeps the first checked one; onCheckedChanged keeps
            // at most one checked, so that is the only one.
            reportReason = -1;
            if (reasonButton0.isChecked()) {
                reportReason = 0;
            } else if (reasonButton1.isChecked()) {
                reportReason = 1;
            } else if (reasonButton2.isChecked()) {
                reportReason = 2;
            } else if (reasonButton3.isChecked()) {
                reportReason = 3;
            } else if (reasonButton4.isChecked()) {
                reportReason = 4;
            } else if (reasonButton5.isChecked()) {
                reportReason = 5;
            } else if (reasonButton6.isChecked()) {
                reportReason = 6;
            } else if (reasonButton7.isChecked()) {
                reportReason = 7;
            }

            // Without a chosen reason nothing is sent and the button stays enabled.
            if (reportReason == -1) {
                Toast.makeText(getApplicationContext(), R.string.reasonerror, Toast.LENGTH_SHORT).show();
            } else {
                // Disabled before the task starts so a second tap can't send a duplicate report;
                // ReportTask enables it again only on failure.
                actionButton.setEnabled(false);
                showLoadingRes(R.string.submitting);
                reportDetail = descriptionEdit.getText().toString();
                new ReportTask().execute();
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean value) {
        // Unchecking events return at once, so the setChecked(false) calls below do not trigger
        // further clearing. When a button turns on, each other checked button is turned off; for
        // example checking reasonButton3 while reasonButton1 is on unchecks reasonButton1.
        if (!value) {
            return;
        }
        if (reasonButton0.isChecked() && compoundButton != reasonButton0) {
            reasonButton0.setChecked(false);
        }
        if (reasonButton1.isChecked() && compoundButton != reasonButton1) {
            reasonButton1.setChecked(false);
        }
        if (reasonButton2.isChecked() && compoundButton != reasonButton2) {
            reasonButton2.setChecked(false);
        }
        if (reasonButton3.isChecked() && compoundButton != reasonButton3) {
            reasonButton3.setChecked(false);
        }
        if (reasonButton4.isChecked() && compoundButton != reasonButton4) {
            reasonButton4.setChecked(false);
        }
        if (reasonButton5.isChecked() && compoundButton != reasonButton5) {
            reasonButton5.setChecked(false);
        }
        if (reasonButton6.isChecked() && compoundButton != reasonButton6) {
            reasonButton6.setChecked(false);
        }
        if (reasonButton7.isChecked() && compoundButton != reasonButton7) {
            reasonButton7.setChecked(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userreport);
        initTitleBar();
        final View coordinateLayoutView = findViewById(R.id.screenview);
        coordinateLayoutView.setOnApplyWindowInsetsListener((v, insets) -> {
            // Pads the bottom by the system window inset, such as the soft keyboard height, so the
            // form stays visible above it, then consumes the insets.
            coordinateLayoutView.setPadding(0, 0, 0, insets.getSystemWindowInsetBottom());
            return insets.consumeSystemWindowInsets();
        });
        toolbar.setTitle(getString(R.string.title_activity_userreport));

        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.done);
        actionButton.setOnClickListener(submitListener);

        reasonButton0 = findViewById(R.id.reasonbutton0);
        reasonButton1 = findViewById(R.id.reasonbutton1);
        reasonButton2 = findViewById(R.id.reasonbutton2);
        reasonButton3 = findViewById(R.id.reasonbutton3);
        reasonButton4 = findViewById(R.id.reasonbutton4);
        reasonButton5 = findViewById(R.id.reasonbutton5);
        reasonButton6 = findViewById(R.id.reasonbutton6);
        reasonButton7 = findViewById(R.id.reasonbutton7);

        // Each label uses the same index that submitListener sends as reportReason, so button N
        // always reports reason N.
        reasonButton0.setText(AppUtils.getOptionName(context, 0));
        reasonButton1.setText(AppUtils.getOptionName(context, 1));
        reasonButton2.setText(AppUtils.getOptionName(context, 2));
        reasonButton3.setText(AppUtils.getOptionName(context, 3));
        reasonButton4.setText(AppUtils.getOptionName(context, 4));
        reasonButton5.setText(AppUtils.getOptionName(context, 5));
        reasonButton6.setText(AppUtils.getOptionName(context, 6));
        reasonButton7.setText(AppUtils.getOptionName(context, 7));

        reasonButton0.setOnCheckedChangeListener(this);
        reasonButton1.setOnCheckedChangeListener(this);
        reasonButton2.setOnCheckedChangeListener(this);
        reasonButton3.setOnCheckedChangeListener(this);
        reasonButton4.setOnCheckedChangeListener(this);
        reasonButton5.setOnCheckedChangeListener(this);
        reasonButton6.setOnCheckedChangeListener(this);
        reasonButton7.setOnCheckedChangeListener(this);

        descriptionEdit = findViewById(R.id.descriptionedit);

        // 解析参数
        reportType = getIntent().getIntExtra("report_type", 0);
        // Missing numeric extras default to 0 and missing strings to null.
        reportUserId = getIntent().getIntExtra("report_userid", 0);
        reportMessageId = getIntent().getLongExtra("report_messageid", 0);
        reportMessageContent = getIntent().getStringExtra("report_content");
        reportPhotoUrl = getIntent().getStringExtra("report_photourl");
        reportTribeId = getIntent().getIntExtra("report_tribeid", 0);
        tribeName = getIntent().getStringExtra("report_tribename");

        String reportTitle;
        // Type 7 puts the group name into its title; every other type formats report_username into
        // a title chosen by type, with a fallback string for types not listed.
        if (reportType == 7) {
            reportTitle = String.format(getText(R.string.report_tribe_title).toString(),
                    tribeName);
            ((TextView)findViewById(R.id.reporttitleview)).setText(reportTitle);
        } else {
            reportTitle = String.format(getText(
                    reportType == 0 ? 2131887721 :
                            reportType == 1 ? 2131887715 :
                                    reportType == 5 ? 2131887722 :
                                            reportType == 10 ? 2131887716 :
                                                    reportType == 11 ? R.string.report_tribe_user_title : 2131887720).toString(),
                    getIntent().getStringExtra("report_username"));
            ((TextView)findViewById(R.id.reporttitleview)).setText(reportTitle);
        }
    }
}
