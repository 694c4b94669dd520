/*
 * Shows a popup form with three reason radio buttons and a free-text field, and reports the user's
 * decision through ReturnConfirmListener. The radio buttons share one checked-change listener,
 * which unchecks the others, so they act as a single-choice group. A touch-down on the foreground
 * area or a tap on cancel calls onCancel. Confirm requires one reason to be checked, otherwise it
 * shows a toast and stops; with a reason it sends its index 0–2 and the typed text to onConfirm.
 * Every callback first checks the listener for null, and clearSelection resets the form for reuse.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollelia.R;

public class ConfirmReturnApplicationPopupView extends RelativeLayout {
    public interface ReturnConfirmListener {
        void onCancel();
        void onConfirm(int reasonType, String reasonDescription);
    }

    Context context;
    RadioButton reasonRadio1;
    RadioButton reasonRadio2;
    RadioButton reasonRadio3;
    EditText reasonInput;

    ReturnConfirmListener listener;

    /**
     * When one button becomes checked, each other button that is still checked gets unchecked.
     * Those unchecks call back in here with isChecked false, which does nothing, so the chain
     * stops after one level.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (buttonView.getId() != reasonRadio1.getId() && reasonRadio1.isChecked()) {
                    reasonRadio1.setChecked(false);
                }
                if (buttonView.getId() != reasonRadio2.getId() && reasonRadio2.isChecked()) {
                    reasonRadio2.setChecked(false);
                }
                if (buttonView.getId() != reasonRadio3.getId() && reasonRadio3.isChecked()) {
                    reasonRadio3.setChecked(false);
                }
            }
        }
    };

    public ConfirmReturnApplicationPopupView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_confirm_return_popup, this);

        reasonRadio1 = (RadioButton) findViewById(R.id.radio_1);
        reasonRadio2 = (RadioButton) findViewById(R.id.radio_2);
        reasonRadio3 = (RadioButton) findViewById(R.id.radio_3);
        reasonInput = (EditText) findViewById(R.id.reason_input);

        reasonRadio1.setOnCheckedChangeListener(checkedChangeListener);
        reasonRadio2.setOnCheckedChangeListener(checkedChangeListener);
        reasonRadio3.setOnCheckedChangeListener(checkedChangeListener);

        findViewById(R.id.foreground).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                // Returning false leaves the touch unconsumed, so it still goes on to other
                // handlers after onCancel has run.
                return false;
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        findViewById(R.id.confirm_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int type = getSelectedReasonType();
                // -1 means no reason is checked, so the toast asks for one and onConfirm is not
                // called.
                if (type == -1) {
                    Toast.makeText(context, R.string.select_return_reason, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(getSelectedReasonType(), reasonInput.getText().toString());
                }
            }
        });
    }

    /**
     * Checks the buttons in order and returns 0, 1 or 2 for the first one checked, or -1 if none
     * is. The group listener keeps at most one checked.
     */
    private int getSelectedReasonType() {
        if (reasonRadio1.isChecked()) {
            return 0;
        }
        else if (reasonRadio2.isChecked()) {
            return 1;
        }
        else if (reasonRadio3.isChecked()) {
            return 2;
        }
        return -1;
    }

    /**
     * Only the first checked button is unchecked, which clears the group because the shared
     * listener allows at most one checked button at a time.
     */
    public void clearSelection() {
        if (reasonRadio1.isChecked()) {
            reasonRadio1.setChecked(false);
        }
        else if (reasonRadio2.isChecked()) {
            reasonRadio2.setChecked(false);
        }
        else if (reasonRadio3.isChecked()) {
            reasonRadio3.setChecked(false);
        }
        reasonInput.setText("");
    }

    /**
     * Replaces any earlier listener. Passing null turns every callback off.
     */
    public void setOnConfirmReturnApplitionListener(ReturnConfirmListener listener) {
        this.listener = listener;
    }
}
