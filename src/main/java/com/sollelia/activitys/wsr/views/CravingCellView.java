/*
 * Shows one craving record as a cell and offers remove and edit on long press. bind fills the
 * texts from a NumericRange, whose minimum is the start time in milliseconds and whose count is
 * the intensity, and keeps that time in recordTime. A long press on the note or level text builds
 * the menu popup once and reuses it afterwards. CravingCellMenuListener reads popupWindow,
 * listener and recordTime from this view to dismiss the menu and report the chosen action. Nothing
 * is reported unless a listener was set through setOnCravingCellClickedListener.
 */
package com.sollelia.activitys.wsr.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.NumericRange;
import com.sollelia.view.popup.PopupSelectSingleView;

import java.util.Calendar;

public class CravingCellView extends RelativeLayout {
    Context context;
    TextView countText;
    TextView dateText;
    TextView timeText;
    TextView noteText;
    TextView levelText;
    PopupSelectSingleView selectPopupView;
    /**
     * Package-visible so CravingCellMenuListener can dismiss it after a choice or an outside
     * touch.
     */
    PopupWindow popupWindow;

    long recordTime; // 編輯、刪除點了cell ，需要知道是哪一個cell

    OnCravingCellActionListener listener;

    public CravingCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_craving_cell, this);

        countText = findViewById(R.id.button_count_text);
        dateText = findViewById(R.id.button_date_text);
        timeText = findViewById(R.id.button_time_text);
        noteText = findViewById(R.id.button_note_text);
        levelText = findViewById(R.id.button_level_text);
        countText.getPaint().setFakeBoldText(true);

        // long click listener, 編輯、刪除事件
        OnLongClickListener longClickListener = v -> {
            // The menu view and its window are created on the first long press and kept for every
            // later one, so the choices and listener are set only once.
            if (selectPopupView == null) {
                selectPopupView = new PopupSelectSingleView(context, 0);

                // Order matters: CravingCellMenuListener treats index 0 as remove and index 1 as
                // edit.
                final String[] choices = {
                        context.getResources().getString(R.string.remove),
                        context.getResources().getString(R.string.edit),
                };
                selectPopupView.setItems(choices, -1);
                selectPopupView.setOnPopupSelectSingleViewListener(new CravingCellMenuListener(this));
            }

            if (popupWindow == null) {
                // The window fills the screen and is shown centred relative to noteText's window.
                popupWindow = new PopupWindow(selectPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.t_black)));
            }
            popupWindow.showAtLocation(noteText, Gravity.CENTER, 0, 0);

            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        };
        noteText.setOnLongClickListener(longClickListener);
        levelText.setOnLongClickListener(longClickListener);
    }

    public void bind(NumericRange numericRange, int count) {
        // The menu reports this value, so it must be refreshed on every bind when the view is
        // bound again to another record.
        recordTime = numericRange.getMinimum();

        // A count of zero or less hides the count text.
        if (count > 0) {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.format(context.getString(R.string.date_format_dd), count));
        } else {
            countText.setVisibility(View.GONE);
        }

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(numericRange.getMinimum());

        String startString = AppUtils.formatDateTime(true, start.getTime());
        // substring(11, 16) takes five characters starting at index 11 and throws if the formatted
        // string is shorter than 16 characters.
        timeText.setText(startString.substring(11, 16));

        String birthday = AppUtils.formatBirthday(context, startString);
        if (TextUtils.isEmpty(birthday))
            birthday = context.getString(R.string.empty);

        dateText.setText(birthday);

        if (TextUtils.isEmpty(numericRange.getLabel())) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(numericRange.getLabel());
        }

        String level = context.getString(R.string.craving_intensity) + AppUtils.getCodeLabel(context, numericRange.getCount());
        levelText.setText(level);

        // Counts other than 1 to 4 set no background, so the level text keeps whatever background
        // it had before.
        switch (numericRange.getCount()) {
            case 1:levelText.setBackgroundResource(R.drawable.bg_level_craving_light);break;
            case 2:levelText.setBackgroundResource(R.drawable.bg_level_craving_normal);break;
            case 3:levelText.setBackgroundResource(R.drawable.bg_level_craving_heavy);break;
            case 4:levelText.setBackgroundResource(R.drawable.bg_level_craving_serious);break;
        }
    }

    // 編輯、刪除監聽
    public void setOnCravingCellClickedListener(OnCravingCellActionListener l ) {
        listener = l;
    }


    // 長按後，點選 編輯、刪除 後的回調
    public interface OnCravingCellActionListener {
        void onRecordEdit(long recordTime);
        void onRecordDelete(long recordTime);
    }
}
