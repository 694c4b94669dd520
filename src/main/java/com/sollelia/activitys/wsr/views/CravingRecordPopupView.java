/*
 * Popup panel for recording a craving: four intensity options act as a single-choice group, with a
 * note field and cancel and submit buttons. bind checks the stored intensity, clears the note and
 * remembers the record and update times. Submit passes those times back unchanged, together with
 * the chosen intensity and the note text. Cancel, and a touch down on the divider, both report
 * only the current note text through onNoteSubmit. Nothing is reported until a listener is set.
 */
package com.sollelia.activitys.wsr.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sollelia.R;

public class CravingRecordPopupView extends RelativeLayout {
    private final CravingIntensityCheckBoxView intensity1View;
    private final CravingIntensityCheckBoxView intensity2View;
    private final CravingIntensityCheckBoxView intensity3View;
    private final CravingIntensityCheckBoxView intensity4View;
    private final EditText noteEdit;

    /**
     * Set only by bind and only passed back on submit; this view never changes them.
     */
    private long recordTime;
    private long updateTime;

    OnCravingRecordListener listener;

    public interface OnCravingRecordListener {
        void onNoteSubmit(String note);
        void onRecordSubmit(int intensity, String note, long recordTime, long updateTime);
    }

    public void setOnPopupCravingRecordListener(OnCravingRecordListener l) {
        listener = l;
    }

    public CravingRecordPopupView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_craving_record_popup, this);

        intensity1View = findViewById(R.id.button_intensity_1);
        intensity2View = findViewById(R.id.button_intensity_2);
        intensity3View = findViewById(R.id.button_intensity_3);
        intensity4View = findViewById(R.id.button_intensity_4);

        noteEdit = findViewById(R.id.edit_note);

        intensity1View.setIcons(R.drawable.btn_craving_intensity_1_off, R.drawable.btn_craving_intensity_1_on);
        intensity2View.setIcons(R.drawable.btn_craving_intensity_2_off, R.drawable.btn_craving_intensity_2_on);
        intensity3View.setIcons(R.drawable.btn_craving_intensity_3_off, R.drawable.btn_craving_intensity_3_on);
        intensity4View.setIcons(R.drawable.btn_craving_intensity_4_off, R.drawable.btn_craving_intensity_4_on);

        // The click listeners are field initialisers, which run before the constructor body, so
        // they are already non-null here.
        intensity1View.setOnClickListener(optionClickListener);
        intensity2View.setOnClickListener(optionClickListener);
        intensity3View.setOnClickListener(optionClickListener);
        intensity4View.setOnClickListener(optionClickListener);

        findViewById(R.id.button_cancel).setOnClickListener(actionClickListener);
        findViewById(R.id.button_submit).setOnClickListener(actionClickListener);
        findViewById(R.id.panel_divider).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onNoteSubmit(noteEdit.getText().toString());
                    }
                }
                // Returning false leaves the touch unconsumed, so the divider's normal touch
                // handling still runs.
                return false;
            }
        });
        findViewById(R.id.panel_gesture_detector).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming ACTION_DOWN makes this panel take the rest of the gesture, so it
                // doesn't reach views beneath it.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    private OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each option is checked only if it is the clicked one, so after any click exactly one
            // option is checked and disabled.
            intensity1View.setChecked(v.getId() == intensity1View.getId());
            intensity2View.setChecked(v.getId() == intensity2View.getId());
            intensity3View.setChecked(v.getId() == intensity3View.getId());
            intensity4View.setChecked(v.getId() == intensity4View.getId());
        }
    };

    private OnClickListener actionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_submit) {
                if (listener != null) {
                    // If no option is checked, e.g. after bind with intensity 0, the value
                    // submitted is 2. Option 2 needs no branch of its own because it equals the
                    // default.
                    int intensity = 2; // default
                    if (intensity1View.isChecked())
                        intensity = 1;
                    else if (intensity3View.isChecked())
                        intensity = 3;
                    else if (intensity4View.isChecked())
                        intensity = 4;
                    listener.onRecordSubmit(intensity, noteEdit.getText().toString(), recordTime, updateTime);
                }
            } else if (v.getId() == R.id.button_cancel) {
                if (listener != null) {
                    listener.onNoteSubmit(noteEdit.getText().toString());
                }
            }
        }
    };

    // 亮灯显示记录的强度，并保存记录时间
    public void bind(int intensity, long rTime, long uTime) {
        updateTime = uTime;
        recordTime = rTime;
        // An intensity outside 1 to 4 leaves every option unchecked and enabled.
        intensity1View.setChecked(intensity == 1);
        intensity2View.setChecked(intensity == 2);
        intensity3View.setChecked(intensity == 3);
        intensity4View.setChecked(intensity == 4);

        noteEdit.setText("");
    }
}
