/*
 * Lets the user pick a past date and time through a date dialog and a 24-hour time dialog. Both
 * dialogs write into one Calendar that starts at the current minute. Each pick recomputes
 * daysSince and refreshes the matching cell's subtitle. The action button rejects a time later
 * than now; otherwise it passes the formatted time to ReminderScheduler.refreshFor, marks the plan
 * changed and returns RESULT_OK.
 */
package com.sollelia.activitys.makeplan;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import util.ReminderScheduler;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.view.SKTextChevronCell2;

import java.util.Calendar;
import java.util.Date;

public class LastSmokingTimeActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    SKTextChevronCell2 dateCell;
    SKTextChevronCell2 timeCell;
    /**
     * Holds the chosen moment. Seconds and milliseconds are zeroed at creation, so picks only ever
     * change whole minutes or larger fields.
     */
    Calendar lastSmokingCalendar;
    /**
     * Whole days between now and lastSmokingCalendar, recomputed after each pick.
     */
    int daysSince;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_last_smoking_time);

        toolbar.setTitle(getString(R.string.quit_time_setting));
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this);

        dateCell = findViewById(R.id.cell_picktime);
        timeCell = findViewById(R.id.cell_picktime1);
        dateCell.titleText.getPaint().setFakeBoldText(true);
        timeCell.titleText.getPaint().setFakeBoldText(true);
        dateCell.setOnClickListener(this);
        timeCell.setOnClickListener(this);

        lastSmokingCalendar = Calendar.getInstance();
        lastSmokingCalendar.set(Calendar.SECOND, 0);
        lastSmokingCalendar.set(Calendar.MILLISECOND, 0);

        refreshDateText();
        refreshTimeText();
    }
    private void computeDaysSince() {
        long diff = System.currentTimeMillis() - lastSmokingCalendar.getTimeInMillis();
        // Integer division truncates: a time 36 hours ago gives 129,600,000 / 86,400,000 = 1 day.
        // A future time gives a negative difference, which is clamped to 0.
        daysSince = (int) (diff / (24 * 60 * 60 * 1000));
        if (daysSince < 0) daysSince = 0;
    }
    private void saveLastSmoking() {
        // The calendar is formatted before the call, so refreshFor receives the chosen moment as
        // the text produced by formatDateTime with true.
        ReminderScheduler.refreshFor(context, AppUtils.formatDateTime(true, lastSmokingCalendar.getTime()));
        app.setPlanChanged(true);
    }
    private void refreshDateText() {
        // Calendar.MONTH is zero-based, so March reads as 2 and is shown as 3.
        int month = lastSmokingCalendar.get(Calendar.MONTH) + 1;
        String monthStr = context.getString(R.string.month);
        int day = lastSmokingCalendar.get(Calendar.DAY_OF_MONTH);
        String dateStr = context.getString(R.string.date);
        String weekStr = AppUtils.getWeekdayLabel(context, lastSmokingCalendar, 1, true);
        // Shows month, month label, day, date label, then two spaces and the weekday.
        dateCell.subtitleText.setText(month + monthStr + day + dateStr + "  " + weekStr);
    }

    private void refreshTimeText() {
        timeCell.subtitleText.setText(AppUtils.formatAmPmTime(context, lastSmokingCalendar));
    }
    @Override
    public void onClick(View v) {
        if (v == actionButton) {
            // d1 captures the time of the click. Comparing the picked moment against it means that
            // today's date with a later hour is also rejected.
            Date d1 = new Date();
            Date d2 = new Date(lastSmokingCalendar.getTime().getTime());
            if (d2.getTime() > d1.getTime()) {
                Toast.makeText(getApplicationContext(), R.string.date_error, Toast.LENGTH_SHORT).show();
                return;
            }
            saveLastSmoking();
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.cell_picktime) {
            int year = lastSmokingCalendar.get(Calendar.YEAR);
            int month = lastSmokingCalendar.get(Calendar.MONTH);
            int day = lastSmokingCalendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // Only the date fields change; the hour and minute from the time cell are
                    // kept.
                    lastSmokingCalendar.set(Calendar.YEAR, year);
                    lastSmokingCalendar.set(Calendar.MONTH, monthOfYear);
                    lastSmokingCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    computeDaysSince();
                    refreshDateText();
                }
            }, year, month, day);
            dialog.show();
        } else if (v.getId() == R.id.cell_picktime1) {
            int hour = lastSmokingCalendar.get(Calendar.HOUR_OF_DAY);
            int minute  = lastSmokingCalendar.get(Calendar.MINUTE);
            // The true argument shows the picker in 24-hour form; seconds stay at the 0 set in
            // onCreate.
            TimePickerDialog dialog = new TimePickerDialog(this,TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int h, int mini) {
                    lastSmokingCalendar.set(Calendar.HOUR_OF_DAY, h);
                    lastSmokingCalendar.set(Calendar.MINUTE, mini);
                    computeDaysSince();
                    refreshTimeText();
                }
            }, hour, minute, true);
            dialog.show();
        }
    }
}
