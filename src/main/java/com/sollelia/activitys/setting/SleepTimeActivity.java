/*
 * Lets the user pick a sleep start and end time with two time-picker dialogs and saves them as
 * "HH:mm" strings in the settings' label and description. onCreate parses the stored strings into
 * startTime and endTime and reads optional plan data from the intent; the pickers then edit these
 * calendars in place. Before saving and closing, the action button checks that the times differ,
 * that the gap is 8 to 22 hours, and, for plan type 2, that ReminderScheduler gives a positive
 * remaining count. A reschedule is flagged only when either string changed, while the active flag
 * is set on every save.
 */
package com.sollelia.activitys.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TimePicker;
import android.widget.Toast;

import util.ReminderScheduler;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextChevronCell2;

import java.util.Calendar;

public class SleepTimeActivity extends baseActivityWithTitlebar implements View.OnClickListener{

    SKTextChevronCell2 startCell;
    SKTextChevronCell2 endCell;

    Calendar startTime;
    Calendar endTime;

    /**
     * The plan fields are read from the intent only when checkPlanValid is true; otherwise they
     * keep their default of zero.
     */
    boolean checkPlanValid;
    int planType;
    long startTimeMs;
    int startNum;
    int periodDays;
    int periodChangeNum;

    /**
     * Pads both parts to two digits; for example, 7:05 gives "07:05" and 23:30 gives "23:30".
     * parseTime reads the same shape back.
     */
    private String formatTime(Calendar time){
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int min = time.get(Calendar.MINUTE);
        String hourStr = hour < 10 ? "0"+hour : String.valueOf(hour);
        String minStr = min < 10 ? "0"+min : String.valueOf(min);
        return hourStr+":"+minStr;
    }

    /**
     * Refreshes only the flagged labels, so a picker changes the text of its own cell alone.
     */
    private void refreshTimeLabels(boolean start, boolean end){
        if (start){
            startCell.subtitleText.setText(AppUtils.formatAmPmTime(context, startTime));
        }
        if (end){
            endCell.subtitleText.setText(AppUtils.formatAmPmTime(context, endTime));
        }
    }

    // expects "HH:mm"
    private Calendar parseTime(String timeStr){
        // Sets only the hour and minute; the date, seconds and milliseconds stay those of the
        // current moment, and formatTime ignores them. Malformed input makes substring or parseInt
        // throw.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.substring(0, 2)));
        instance.set(Calendar.MINUTE, Integer.parseInt(timeStr.substring(3)));
        return instance;
    }

    @Override
    public void onClick(View v){
        if (v == actionButton){
            String startTimeStr = formatTime(startTime);
            String endTimeStr = formatTime(endTime);

            // Equal strings are rejected first, with their own message, before the duration check.
            if (startTimeStr.equals(endTimeStr)){
                Toast.makeText(getApplicationContext(), R.string.sleep_time_same, Toast.LENGTH_SHORT).show();
                return;
            }
            // The valid range is 28800 to 79200 seconds inclusive; a gap outside it shows a toast
            // and nothing is saved.
            int sleepSeconds = AppUtils.secondsBetweenTimes(startTimeStr, endTimeStr);
            if (sleepSeconds > 22*3600 || sleepSeconds < 8*3600){
                Toast.makeText(getApplicationContext(), R.string.sleep_time_between_8_22, Toast.LENGTH_SHORT).show();
                return;
            }
            if (checkPlanValid) {
                if (planType == 2) {
                    // A result of zero or less blocks the save with a long toast; this check runs
                    // only when plan checking is on and the plan type is 2.
                    long availableCount = ReminderScheduler.estimateRemaining(startTimeMs, planType, startNum, periodDays, periodChangeNum, endTimeStr, startTimeStr);
                    if (availableCount <= 0) {
                        Toast.makeText(getApplicationContext(), R.string.random_count_not_enough_after_sleep_adjustment, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }

            // needReschedule is raised only when a stored string actually changes, so saving
            // unchanged times does not set it.
            if (!app.getSettings().getLabel().equals(startTimeStr) || !app.getSettings().getDescription().equals(endTimeStr)) {
                app.getSettings().setLabel(startTimeStr);
                app.getSettings().setDescription(endTimeStr);
                app.setNeedReschedule(true);
            }

            // Set on every save that passes the checks, even when the times are unchanged.
            app.getSettings().setActive(true);
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.sleep_start_time) {
            // The dialog opens at the current start time in 24-hour mode. onTimeSet changes only
            // the fields that differ and refreshes the label only if one did.
            TimePickerDialog dialog = new TimePickerDialog(SleepTimeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int min) {
                    boolean updated = false;

                    if (hour != startTime.get(Calendar.HOUR_OF_DAY)) {
                        startTime.set(Calendar.HOUR_OF_DAY, hour);
                        updated = true;
                    }

                    if (min != startTime.get(Calendar.MINUTE)) {
                        startTime.set(Calendar.MINUTE, min);
                        updated = true;
                    }

                    if (updated)
                        refreshTimeLabels(true, false);
                }
            }, startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), true);

            dialog.show();
        } else if (v.getId() == R.id.sleep_end_time) {
            // Works like the start picker, but on endTime and its cell.
            TimePickerDialog dialog = new TimePickerDialog(SleepTimeActivity.this, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hour, int min) {
                    boolean updated = false;

                    if (hour != endTime.get(Calendar.HOUR_OF_DAY)) {
                        endTime.set(Calendar.HOUR_OF_DAY, hour);
                        updated = true;
                    }

                    if (min != endTime.get(Calendar.MINUTE)) {
                        endTime.set(Calendar.MINUTE, min);
                        updated = true;
                    }

                    if (updated)
                        refreshTimeLabels(false, true);
                }
            }, endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), true);

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_sleep_time);

        // Checking stays on unless the caller passes false, and plantype falls back to 3, so the
        // type 2 check in onClick runs only when a caller passes 2.
        checkPlanValid = getIntent().getBooleanExtra("needCheckPlanValid", true);
        if (checkPlanValid) {
            planType = getIntent().getIntExtra("plantype", 3);
            startTimeMs = getIntent().getLongExtra("startTimeMs", 0);
            startNum = getIntent().getIntExtra("startNum", 0);
            periodDays = getIntent().getIntExtra("periodDays", 0);
            periodChangeNum = getIntent().getIntExtra("periodChangeNum", 0);
        }

        toolbar.setTitle(getString(R.string.sleep_time));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        startCell = (SKTextChevronCell2) findViewById(R.id.sleep_start_time);
        endCell = (SKTextChevronCell2) findViewById(R.id.sleep_end_time);

        startCell.setOnClickListener(this);
        endCell.setOnClickListener(this);

        // The stored label and description must already be in "HH:mm" form, since parseTime reads
        // fixed positions.
        startTime = parseTime(app.getSettings().getLabel());
        endTime = parseTime(app.getSettings().getDescription());
        refreshTimeLabels(true, true);
    }
}
