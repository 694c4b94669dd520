/*
 * A popup overlay where the user picks an end date and time, checks it against a start time and
 * the current time, and reports the result through FailPopupListener. setData must run before any
 * button is tapped, because it is the only place that creates endCalendar, which every click
 * branch except cancel reads. The date and time pickers change endCalendar in place and then
 * refresh only the button text they affect. A touch that goes down on the background layer
 * cancels. The content layer takes its own down events so they do not reach the background.
 */
package com.sollelia.activitys.training.sign.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import util.AppUtils;

import java.util.Calendar;

public class JieyanFailPopupView extends RelativeLayout {
    private Context context;
    private Button dateButton, timeButton;
    /**
     * Both stay null until setData runs. The pickers edit endCalendar directly, and confirm hands
     * over the same object.
     */
    private Calendar startCalendar, endCalendar;
    /**
     * This may be null. Every callback checks it before use.
     */
    FailPopupListener listener;

    public JieyanFailPopupView(Context context){
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493227, this);
        dateButton = (Button)findViewById(2131296521);
        timeButton = (Button)findViewById(2131296522);

        findViewById(2131296475).setOnClickListener(clickListener);
        findViewById(2131296542).setOnClickListener(clickListener);
        dateButton.setOnClickListener(clickListener);
        timeButton.setOnClickListener(clickListener);

        // 背景层：按下即视为取消
        findViewById(2131297938).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN cancels. Returning false leaves the event unconsumed, so this
                // listener gets no later events from the same gesture.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    if(listener != null) listener.onCancel();
                }
                return false;
            }
        });
        // 内容层
        findViewById(2131296354).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //在contengLayer上touch到默认不透传（背景也无法被点击），但Move/Up无法被后续PressCancel消化
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v){
            // 确认按钮
            if(v.getId() == 2131296542){
                // An end equal to the start is rejected as well as an earlier one. For example, a
                // start of 08:00 and an end of 08:00 shows the first message.
                if(endCalendar.compareTo(startCalendar) <= 0){
                    Toast.makeText(context, 2131887400, Toast.LENGTH_SHORT).show();
                    return;
                }
                Calendar today = Calendar.getInstance();
                // setData sets the end to "now" with seconds and milliseconds zeroed, so the
                // untouched default is never after the moment confirm is tapped and passes this
                // check.
                if(endCalendar.compareTo(today) > 0){
                    Toast.makeText(context, 2131887399, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The live endCalendar is passed, not a copy, so any later picker change also
                // changes what the receiver holds.
                if(listener != null) listener.onConfirm(endCalendar);
            // 取消按钮
            } else if(v.getId() == 2131296475) {
                if(listener != null) listener.onCancel();
            } else if(v.getId() == dateButton.getId()) {
                // The picker starts from the current end value. Calendar.MONTH is 0-based, which
                // is what DatePickerDialog expects.
                int year = endCalendar.get(Calendar.YEAR), month = endCalendar.get(Calendar.MONTH), day = endCalendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePicker = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // Only the date fields change, so the chosen hour and minute are
                                // kept.
                                endCalendar.set(Calendar.YEAR, year);
                                endCalendar.set(Calendar.MONTH, month);
                                endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                refreshTexts(true, false);
                            }
                        }, year, month, day);
                datePicker.show();
            } else if(v.getId() == timeButton.getId()) {
                int hour = endCalendar.get(Calendar.HOUR_OF_DAY), minute = endCalendar.get(Calendar.MINUTE);
                TimePickerDialog timePicker = new TimePickerDialog(context, TimePickerDialog.THEME_HOLO_LIGHT,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // Only the hour and minute change. Seconds stay at the zero that
                                // setData gave them.
                                endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                endCalendar.set(Calendar.MINUTE, minute);
                                refreshTexts(false, true);
                            }
                        }, hour, minute, true);
                timePicker.show();
            }
        }
    };

    private void refreshTexts(boolean doDate, boolean doTime){
        if(doDate){
            // Add 1 because Calendar.MONTH counts from 0. March is stored as 2 and shown as 3.
            int month = endCalendar.get(Calendar.MONTH) + 1;
            String month_text = context.getString(2131886897);
            int day = endCalendar.get(Calendar.DAY_OF_MONTH);
            String day_text = context.getString(2131886866);
            String week_text = AppUtils.getWeekdayLabel(context, endCalendar, 1, true);
            String text = month + month_text + day + day_text + "  " + week_text;
            dateButton.setText(text);
        }
        if(doTime) {
            timeButton.setText(AppUtils.formatAmPmTime(context, endCalendar));
        }
    }

    public void setData(String startDate){
        // The start calendar is reused across calls, and only its time is replaced.
        if(startCalendar == null) startCalendar = Calendar.getInstance();
        startCalendar.setTime(AppUtils.parseDate(startDate));

        // The end is reset to now on every call, so an earlier selection is discarded.
        endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.SECOND, 0);
        endCalendar.set(Calendar.MILLISECOND, 0);
        refreshTexts(true, true);
    }

    public void setOnPopupJieyanFailListener(FailPopupListener listener){
        this.listener = listener;
    }

    public interface FailPopupListener{
        void onConfirm(Calendar endTime);
        void onCancel();
    }
}
