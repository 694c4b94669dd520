/*
 * Shows the settings screen for one survivor. onCreate rebuilds an InvoiceLine from the launching
 * intent's extras and uses it as a holder for the survivor id, date, counts, status values and
 * fail reason; those values decide which sections appear and which are enabled. Clicks go through
 * onClick either to other activities or to one of four AsyncTask subclasses. Each task's
 * doInBackground runs a survivor request, and its onPostExecute updates returnApplicationView or
 * finishes the activity. Before starting a task, a click disables the triggering view and shows
 * loading; the task's result handler dismisses the progress and, except after a successful exit,
 * enables the view again.
 */
package com.sollelia.activitys.survivor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import com.sollelia.activitys.MyChrome;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.survivor.view.ConfirmReturnApplicationPopupView;
import com.sollelia.activitys.survivor.view.SettingProgressView;
import com.sollelia.activitys.survivor.view.SettingReturnApplicationView;
import com.sollelia.model.InvoiceLine;
import com.sollelia.model.MediaAsset;
import com.sollelia.view.SKTextCheckboxCell2;
import com.sollelia.view.SKTextChevronVipCell;

import app.db.CollectTribeStore;
import survivor.AddSurvivorUserReturnApplicationRequest;
import survivor.CancelSurvivorUserReturnApplicationRequest;
import survivor.ExitSurvivorRequest;
import survivor.GetSurvivorUserReturnApplicationRequest;

public class SurvivorSettingActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    /**
     * Holder for the intent extras, stored in the fields onCreate assigns: "survivorid" in line
     * number, "survivorstatus" in tax amount, "userstatus" in line total, "failreason" in unit,
     * and so on.
     */
    InvoiceLine survivor;
    SKTextChevronVipCell vipCell;
    SettingReturnApplicationView returnApplicationView;
    Button submitButton;
    /**
     * Created on the first showReturnPopup call and reused on later calls.
     */
    PopupWindow popupWindow;
    ConfirmReturnApplicationPopupView confirmPopupView;

    /**
     * The listener is attached only when the popup view is first built, so onConfirm is registered
     * once. clearSelection resets the user's previous choice each time the popup reopens.
     */
    private void showReturnPopup() {
        if (confirmPopupView == null) {
            confirmPopupView = new ConfirmReturnApplicationPopupView(context);
            confirmPopupView.setOnConfirmReturnApplitionListener(new ConfirmReturnApplicationPopupView.ReturnConfirmListener() {
                @Override
                public void onCancel() {
                    if (null != popupWindow) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onConfirm(int reason, String comment) {
                    if (null != popupWindow) {
                        popupWindow.dismiss();
                    }

                    // execute takes a single varargs type, so the int reason travels as a String
                    // and is parsed back in doInBackground.
                    String[] param = new String[2];
                    param[0] = String.valueOf(reason);
                    param[1] = comment;

                    // Stays disabled until SubmitFailReasonTask's onPostExecute enables it, so a
                    // second submission cannot start while one is running.
                    returnApplicationView.setEnabled(false);
                    showLoading();
                    new SubmitFailReasonTask().execute(param);
                }
            });
        }

        confirmPopupView.clearSelection();

        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                    confirmPopupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Focusable and outside-touchable together let the popup take key events and be
            // dismissed by a touch outside it.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context,2131100529)));
        } else {
            // The existing window gets the same cached confirmPopupView back as its content.
            popupWindow.setContentView(confirmPopupView);
        }

        // returnApplicationView serves only as the anchor for the window token; CENTER with zero
        // offsets places the full-screen popup.
        popupWindow.showAtLocation(returnApplicationView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onClick(View view) {
        // The user and history branches read the survivor fields back and send them under the same
        // extra keys onCreate read them from.
        if (view.getId() == R.id.survivor_setting_user) {
            Intent Intent = new Intent();
            Intent.putExtra("survivorid", survivor.getLineNumber());
            Intent.putExtra("survivorstatus", survivor.getTaxAmount());
            Intent.putExtra("curqty", survivor.getDiscount());
            Intent.setClass(context,SurvivorUserActivity.class);
            context.startActivity(Intent);
        } else if (view.getId() == R.id.survivor_setting_history) {
            Intent Intent = new Intent();
            Intent.putExtra("survivorid", survivor.getLineNumber());
            Intent.putExtra("totalqty", survivor.getQuantity());
            Intent.putExtra("survivordaynumber", survivor.getUnitPrice());
            Intent.setClass(context,SurvivorHistoryActivity.class);
            context.startActivity(Intent);
        } else if (view.getId() == R.id.survivor_setting_color) {
            Intent Intent = new Intent();
            Intent.setClass(context,SurvivorListColorActivity.class);
            context.startActivity(Intent);
        } else if (view.getId() == R.id.survivor_setting_report) {
            Intent Intent = new Intent();
            Intent.putExtra("survivorId", survivor.getLineNumber());
            Intent.setClass(context,SurvivorReportForbidActivity.class);
            context.startActivity(Intent);
        } else if (view.getId() == R.id.survivor_setting_rule) {
            Intent intent = new Intent();
            intent.putExtra("url", "http://app.example/chs/survivor-rule.htm");
            intent.putExtra("toolbarhidden", true);
            intent.setClass(context, MyChrome.class);
            context.startActivity(intent);
        } else if (view.getId() == R.id.survivor_setting_vip) {
            // A valid measurement opens the color picker; otherwise the user is sent to
            // MemberActivity instead.
            if(app.getMeasurement().getValid()) {
                Intent intent = new Intent();
                intent.setClass(context,SurvivorSelectColorActivity.class);
                context.startActivity(intent);
            }else{
                Intent intent = new Intent();
                intent.setClass(context,MemberActivity.class);
                context.startActivity(intent);
            }
        } else if (view.getId() == R.id.survivor_setting_retry) {

            // The exit request starts only from the positive button; the negative button just
            // dismisses the dialog and sends nothing.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.alert_delete_survivor);
            builder.setTitle(R.string.alert);
            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    dialog.dismiss();
                    submitButton.setEnabled(false);
                    showLoading();
                    new DeleteSurvivorTask().execute();
                }
            });
            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int whichButton){
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else if(view.getId() == returnApplicationView.button.getId()) {
            if (returnApplicationView.isSubmited()) {
                returnApplicationView.setEnabled(false);
                showLoading();
                new ReturnApplicationTask().execute();
            } else {
                showReturnPopup();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.survivor_setting);

        toolbar.setTitle(getIntent().getStringExtra("title"));

        // Missing extras fall back to the defaults given here. For example, no "userstatus" gives
        // line total 2, which hides the return-application section below, and no
        // "survivordaynumber" gives unit price 1.
        survivor = new InvoiceLine();
        survivor.setLineNumber(getIntent().getIntExtra("survivorid", 0));
        survivor.setDescription(getIntent().getStringExtra("survivordate"));
        survivor.setQuantity(getIntent().getIntExtra("totalqty", 0));
        survivor.setDiscount(getIntent().getIntExtra("curqty", 0));
        survivor.setUnitPrice(getIntent().getIntExtra("survivordaynumber", 1));
        survivor.setTaxAmount(getIntent().getIntExtra("survivorstatus", 0));
        survivor.setLineTotal(getIntent().getIntExtra("userstatus", 2));
        survivor.setUnit(getIntent().getStringExtra("failreason"));

        SettingProgressView progressView = (SettingProgressView)findViewById(R.id.survivor_setting_progress);
        progressView.updateProgress(survivor.getTaxAmount(), survivor.getUnitPrice(), survivor.getQuantity(), survivor.getDiscount(), screenWidth, survivor.getDescription());

        vipCell = (SKTextChevronVipCell)findViewById(R.id.survivor_setting_vip);

        findViewById(R.id.survivor_setting_user).setOnClickListener(this);

        findViewById(R.id.survivor_setting_report).setOnClickListener(this);

        findViewById(R.id.survivor_setting_history).setOnClickListener(this);

        findViewById(R.id.survivor_setting_color).setOnClickListener(this);

        findViewById(R.id.survivor_setting_rule).setOnClickListener(this);

        vipCell.setOnClickListener(this);

        returnApplicationView = (SettingReturnApplicationView) findViewById(R.id.survivor_return_application_view);

        // Line total 2 skips the whole section, including its click listener, so the button never
        // reaches onClick.
        if (survivor.getLineTotal() == 2) {
            returnApplicationView.setVisibility(View.GONE);
        } else {
            returnApplicationView.setVisibility(View.VISIBLE);
            returnApplicationView.button.setOnClickListener(this);
            returnApplicationView.setSubmited(false);
            returnApplicationView.hideNotice();

            // Enabled and loaded only when tax amount is 1 and either line total is 1 or the id
            // differs from the measurement's scale. For example, tax amount 1, line total 0, id 5
            // and scale 5 leaves it disabled with no record loaded.
            if (survivor.getTaxAmount() == 1 &&
                    (survivor.getLineTotal() == 1 || survivor.getLineNumber() != app.getMeasurement().getScale())) {
                returnApplicationView.setEnabled(true);
                new LoadApplicationRecordTask().execute();
            } else {
                returnApplicationView.setEnabled(false);
            }

            // Line total 0 shows the default reason string; any other value shows the "failreason"
            // extra, which is null if it was absent.
            if (survivor.getLineTotal() == 0) {
                returnApplicationView.setFailSeason(getString(R.string.fail_reason_default));
            } else {
                returnApplicationView.setFailSeason(survivor.getUnit());
            }
        }

        submitButton = (Button)findViewById(R.id.survivor_setting_retry);
        // Hidden only when the id differs from the scale and either tax amount is 2 or line total
        // is non-zero, so the survivor whose id equals the scale always sees the button. For
        // example, id 5, scale 3, tax amount 1 and line total 0 keeps it visible.
        if (survivor.getLineNumber() != app.getMeasurement().getScale() &&
                (survivor.getTaxAmount() == 2 || survivor.getLineTotal() != 0)) {
            submitButton.setVisibility(View.GONE);
        } else {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setOnClickListener(this);
        }

        SKTextCheckboxCell2 checked = (SKTextCheckboxCell2) findViewById(R.id.survivor_setting_checked);
        // The initial check state comes from the local store, looked up by survivor id.
        checked.setChecked(new CollectTribeStore(context).existsTribe(survivor.getLineNumber()));
        checked.setOnCheckedChangeListener(new SKTextCheckboxCell2.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(SKTextCheckboxCell2 cell, boolean isChecked) {
                // Each toggle writes straight to a fresh store instance: checking saves the id and
                // description, and unchecking deletes by id.
                CollectTribeStore store = new CollectTribeStore(context);
                if (isChecked) {
                    store.saveTribe(survivor.getLineNumber(), survivor.getDescription());
                } else {
                    store.deleteTribe(survivor.getLineNumber());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the badge follows any change to the measurement's valid flag
        // made while another screen was in front.
        vipCell.setVip(app.getMeasurement().getValid());
    }

    private class DeleteSurvivorTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            ExitSurvivorRequest request = new ExitSurvivorRequest();
            return request.exitSurvivor(survivor.getLineNumber());
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            // Codes 0 and 4 both count as success. If the exited survivor is the one held as the
            // measurement scale, the scale is reset to 0 so later id comparisons no longer match
            // it.
            if ( result == 0 || result == 4) {
                if (survivor.getLineNumber() == app.getMeasurement().getScale()) {
                    app.getMeasurement().setScale(0);
                }
                Intent intent = new Intent();
                intent.putExtra("failreason", context.getString(R.string.exit_survivor_no_return));
                // RESULT_OK carries the exit text in the "failreason" extra back to the caller
                // before the activity closes.
                setResult(RESULT_OK, intent);
                finish();
                Toast.makeText(getApplicationContext(), R.string.Exit_survivor, Toast.LENGTH_SHORT).show();
            } else {
                // The button is enabled again only on failure, because on success the activity is
                // already finishing.
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.Exit_survivor_error, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private class SubmitFailReasonTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Reverses the String packing done in onConfirm.
            int reason = Integer.valueOf(params[0]);
            String comment = params[1];

            AddSurvivorUserReturnApplicationRequest request = new AddSurvivorUserReturnApplicationRequest();
            return request.addSurvivorUserReturnApplication(survivor.getLineNumber(), reason, comment);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            // Codes 0 and 2 both mark the application as submitted and reload the record to show
            // it. Code 4 shows a retry message, and any other code shows a generic failure.
            if (result == 0 || result == 2) {
                returnApplicationView.setSubmited(true);
                new LoadApplicationRecordTask().execute();
            } else if (result == 4) {
                Toast.makeText(getApplicationContext(), R.string.retry, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.submit_fail, Toast.LENGTH_SHORT).show();
            }
            // Enabled again for every outcome, which ends the lock set in onConfirm.
            returnApplicationView.setEnabled(true);
        }
    }

    private class ReturnApplicationTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... params) {
            CancelSurvivorUserReturnApplicationRequest request = new CancelSurvivorUserReturnApplicationRequest();
            return request.cancelSurvivorUserReturnApplication(survivor.getLineNumber());
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            dismissProgress();
            // Only 0 clears the submitted state and the notice; any other code leaves the view
            // unchanged, so the user can try cancelling again.
            if (result == 0) {
                returnApplicationView.setSubmited(false);
                returnApplicationView.hideNotice();
            } else {
                Toast.makeText(getApplicationContext(), R.string.survivor_return_apply_failed, Toast.LENGTH_SHORT).show();
            }
            returnApplicationView.setEnabled(true);
        }
    }

    private class LoadApplicationRecordTask extends AsyncTask<Void, Integer, MediaAsset> {
        @Override
        protected MediaAsset doInBackground(Void... params) {
            GetSurvivorUserReturnApplicationRequest request = new GetSurvivorUserReturnApplicationRequest();

            // The first application is returned only when the call gave 0, reported a positive
            // total and returned a non-null list. Any other case yields null, and onPostExecute
            // then leaves the view untouched.
            int result = request.getSurvivorUserReturnApplication(survivor.getLineNumber(), 1);
            if (result == 0 && request.getTotalResult() > 0 && request.getApplications() != null) {
                return (MediaAsset) request.getApplications().get(0);
            }

            return null;
        }

        @Override
        protected void onPostExecute(MediaAsset result) {
            super.onPostExecute(result);
            if (result != null) {
                // The record is shown for channels 0 or 2, but submitted becomes true only for 0.
                // For example, channels 2 shows the record with the button in its not-submitted
                // state, and channels 1 only sets not-submitted.
                if (result.getChannels() == 0 || result.getChannels() == 2) {
                    returnApplicationView.setApplicationRecord(result);
                }
                returnApplicationView.setSubmited(result.getChannels() == 0);
            }
        }
    }
}
