/*
 * Lets the user edit three smoking figures held on the app's shared record: an integer count
 * (getSampleSize) and two decimals (getAverage and getDeviation). onCreate fills the inputs.
 * onClick parses and rounds them, and only when a value differs does it update the record, persist
 * it with PreferenceStore and send the values on a background thread whose result is not checked.
 * The screen always returns RESULT_OK and finishes.
 */
package com.sollelia.activitys.myinfo;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import util.AppUtils;
import util.PreferenceStore;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;

import java.math.BigDecimal;

import app.user.UpdateSmokeInfo;

public class UpdateSmokeInfoActivity extends baseActivityWithTitlebar implements View.OnClickListener {

    EditText packsInput,dailyCountInput,yearsInput;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatesmokeinfo);
        packsInput = (EditText)findViewById(R.id.pack_input);
        dailyCountInput = (EditText)findViewById(R.id.dailycount_input);
        yearsInput = (EditText)findViewById(R.id.years_input);
        toolbar.setTitle(getString(R.string.activity_title_patient_smoke));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.setting_save_button);
        actionButton.setOnClickListener(this);
        dailyCountInput.setText(String.valueOf(app.getMeasurement().getSampleSize()));
        packsInput.setText(app.getMeasurement().formatWithTwoDecimals());
        yearsInput.setText(app.getMeasurement().formatWithOneDecimal());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == actionButton.getId()) {
            // The count is parsed with 99, 0 and 0 passed to parseClampedInt.
            int pendingDailyCount = AppUtils.parseClampedInt(dailyCountInput.getText().toString(), 99, 0, 0);
            // Half-up rounding to 2 decimals, so an entry of 2.346 becomes 2.35. The years input
            // rounds to 1 decimal, so 12.34 becomes 12.3. The fallback for unparsable text is 0.
            float pendingPacks = new BigDecimal(AppUtils.parseClampedFloat(packsInput.getText().toString(), 9999.99f, 0, 0))
                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
            float pendingYears = new BigDecimal(AppUtils.parseClampedFloat(yearsInput.getText().toString(), 99.9f, 0, 0))
                    .setScale(1, BigDecimal.ROUND_HALF_UP)
                    .floatValue();
            // Rounding happens before this float comparison, so values stored by an earlier save
            // compare equal and cause no write.
            if (pendingDailyCount != app.getMeasurement().getSampleSize()
                    || pendingPacks != app.getMeasurement().getAverage()
                    || pendingYears != app.getMeasurement().getDeviation()) {
                app.getMeasurement().setSampleSize(pendingDailyCount);
                app.getMeasurement().setAverage(pendingPacks);
                app.getMeasurement().setDeviation(pendingYears);
                // The record is saved locally before the server request starts, so the local
                // change stands whatever the request returns.
                PreferenceStore.saveUser(context, app.getMeasurement());
                new Thread() {
                    @Override
                    public void run() {
                        UpdateSmokeInfo request = new UpdateSmokeInfo();
                        request.updateSmokeInfo(app.getMeasurement().getSampleSize(), app.getMeasurement().getAverage(), app.getMeasurement().getDeviation());
                    }
                }.start();
            }
            setResult(RESULT_OK);
            finish();
        }
    }
}
