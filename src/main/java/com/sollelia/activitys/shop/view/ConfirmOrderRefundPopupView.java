/*
 * A refund-reason picker that inflates layout_refundreason and ties nine reason radio buttons
 * together so that at most one stays checked after a tap. It reports the outcome through
 * OnConfirmRefundListener. Touching the background or pressing cancel calls onDismiss. Pressing
 * confirm reads the checked reason as a position from 0 to 8 and calls onConfirm, or shows a toast
 * when nothing is checked. Each call site checks the listener for null, so the view works before
 * setOnConfirmRefundListener is called, and clearReasonSelection resets it between uses.
 */
package com.sollelia.activitys.shop.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sollelia.R;

public class ConfirmOrderRefundPopupView extends RelativeLayout {
    /**
     * onConfirm gets the position of the checked radio, from 0 for id_refundreason0 to 8 for
     * id_refundreason8. onDismiss is called for both a background touch and the cancel button, so
     * the host cannot tell them apart.
     */
    public interface OnConfirmRefundListener {
        void onConfirm(int index);
        void onDismiss();
    }
    Context context;
    ConfirmOrderRefundPopupView.OnConfirmRefundListener refundListener;
    RadioButton reasonRadio0, reasonRadio1, reasonRadio2, reasonRadio3, reasonRadio4, reasonRadio5, reasonRadio6, reasonRadio7, reasonRadio8;
    // Keeps only one reason checked at a time
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a newly checked button clears the others. Each setChecked(false) call re-enters
            // this listener with isChecked false and does nothing, so unchecking never cascades.
            // For example, checking radio 3 while radio 1 is checked unchecks radio 1 and leaves
            // the rest alone.
            if(isChecked) {
                if(buttonView.getId() != reasonRadio0.getId() && reasonRadio0.isChecked()) { reasonRadio0.setChecked(false); }
                if(buttonView.getId() != reasonRadio1.getId() && reasonRadio1.isChecked()) { reasonRadio1.setChecked(false); }
                if(buttonView.getId() != reasonRadio2.getId() && reasonRadio2.isChecked()) { reasonRadio2.setChecked(false); }
                if(buttonView.getId() != reasonRadio3.getId() && reasonRadio3.isChecked()) { reasonRadio3.setChecked(false); }
                if(buttonView.getId() != reasonRadio4.getId() && reasonRadio4.isChecked()) { reasonRadio4.setChecked(false); }
                if(buttonView.getId() != reasonRadio5.getId() && reasonRadio5.isChecked()) { reasonRadio5.setChecked(false); }
                if(buttonView.getId() != reasonRadio6.getId() && reasonRadio6.isChecked()) { reasonRadio6.setChecked(false); }
                if(buttonView.getId() != reasonRadio7.getId() && reasonRadio7.isChecked()) { reasonRadio7.setChecked(false); }
                if(buttonView.getId() != reasonRadio8.getId() && reasonRadio8.isChecked()) { reasonRadio8.setChecked(false); }
            }
        }
    };

    public ConfirmOrderRefundPopupView(Context context) {
        super(context);
        this.context = context;
        // checkedListener is a field initializer, so it is already built when the radios are bound
        // to it below.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's children here, which is why
        // the findViewById calls below can find them.
        inflater.inflate(R.layout.layout_refundreason, this);
        reasonRadio0 = findViewById(R.id.id_refundreason0);
        reasonRadio1 = findViewById(R.id.id_refundreason1);
        reasonRadio2 = findViewById(R.id.id_refundreason2);
        reasonRadio3 = findViewById(R.id.id_refundreason3);
        reasonRadio4 = findViewById(R.id.id_refundreason4);
        reasonRadio5 = findViewById(R.id.id_refundreason5);
        reasonRadio6 = findViewById(R.id.id_refundreason6);
        reasonRadio7 = findViewById(R.id.id_refundreason7);
        reasonRadio8 = findViewById(R.id.id_refundreason8);
        reasonRadio0.setOnCheckedChangeListener(checkedListener);
        reasonRadio1.setOnCheckedChangeListener(checkedListener);
        reasonRadio2.setOnCheckedChangeListener(checkedListener);
        reasonRadio3.setOnCheckedChangeListener(checkedListener);
        reasonRadio4.setOnCheckedChangeListener(checkedListener);
        reasonRadio5.setOnCheckedChangeListener(checkedListener);
        reasonRadio6.setOnCheckedChangeListener(checkedListener);
        reasonRadio7.setOnCheckedChangeListener(checkedListener);
        reasonRadio8.setOnCheckedChangeListener(checkedListener);
        findViewById(R.id.id_background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss fires on the finger-down event only, not on moves or release.
                if(event.getAction() == MotionEvent.ACTION_DOWN && refundListener != null) {
                    refundListener.onDismiss();
                }
                // Returning false leaves the touch unconsumed, so the event still reaches the
                // view's other handling.
                return false;
            }
        });
        findViewById(R.id.id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(refundListener != null) { refundListener.onDismiss(); }
            }
        });
        findViewById(R.id.id_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no radio is checked. getSelectedReasonType is called again for the
                // callback and gives the same value, because nothing runs in between.
                int reason = getSelectedReasonType();
                if(reason == -1) {
                    Toast.makeText(context, R.string.refund_reason, Toast.LENGTH_SHORT).show();
                }
                else {
                    if (refundListener != null) { refundListener.onConfirm(getSelectedReasonType()); }
                }
            }
        });
    }

    /**
     * Scans the radios in order from 0 to 8 and returns the position of the first checked one, or
     * -1 if none is checked. Because the checked listener leaves only one checked after a tap, the
     * order matters only if several were checked some other way.
     */
    private int getSelectedReasonType() {
        if(reasonRadio0.isChecked()) { return 0; }
        else if(reasonRadio1.isChecked()) { return 1; }
        else if(reasonRadio2.isChecked()) { return 2; }
        else if(reasonRadio3.isChecked()) { return 3; }
        else if(reasonRadio4.isChecked()) { return 4; }
        else if(reasonRadio5.isChecked()) { return 5; }
        else if(reasonRadio6.isChecked()) { return 6; }
        else if(reasonRadio7.isChecked()) { return 7; }
        else if(reasonRadio8.isChecked()) { return 8; }
        else { return -1; }
    }

    /**
     * Unchecks only the first checked radio it finds. That is enough as long as the checked
     * listener keeps at most one radio checked.
     */
    public void clearReasonSelection() {
        if(reasonRadio0.isChecked()) { reasonRadio0.setChecked(false); }
        else if(reasonRadio1.isChecked()) { reasonRadio1.setChecked(false); }
        else if(reasonRadio2.isChecked()) { reasonRadio2.setChecked(false); }
        else if(reasonRadio3.isChecked()) { reasonRadio3.setChecked(false); }
        else if(reasonRadio4.isChecked()) { reasonRadio4.setChecked(false); }
        else if(reasonRadio5.isChecked()) { reasonRadio5.setChecked(false); }
        else if(reasonRadio6.isChecked()) { reasonRadio6.setChecked(false); }
        else if(reasonRadio7.isChecked()) { reasonRadio7.setChecked(false); }
        else if(reasonRadio8.isChecked()) { reasonRadio8.setChecked(false); }
    }

    public void setOnConfirmRefundListener(ConfirmOrderRefundPopupView.OnConfirmRefundListener listener) {
        refundListener = listener;
    }
}
