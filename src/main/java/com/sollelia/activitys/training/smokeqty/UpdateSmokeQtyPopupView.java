/*
 * A full-screen popup body with a date label and a 0 to 99 number picker. It reports to a single
 * listener either a cancel or the bound date with the picked quantity. bindDate sets the date that
 * confirm reports, so it runs before each show. Cancel comes from the cancel button or a press on
 * the cancel bar, and confirm comes only from the confirm button.
 */
package com.sollelia.activitys.training.smokeqty;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;

import java.util.Calendar;

public class UpdateSmokeQtyPopupView extends RelativeLayout {
    private Context context;

    /**
     * Set by bindDate and passed back unchanged in onConfirm.
     */
    private int year;
    private int month;
    private int day;
    private TextView dateLabel;
    private NumberPicker qtyPicker;
    /**
     * At most one listener is kept, and every callback checks it for null.
     */
    PopupUpdateSmokeQtyListener listener;

    public UpdateSmokeQtyPopupView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.smoke_qty_popup_view, this);
        dateLabel = findViewById(R.id.dateLabel);
        qtyPicker = findViewById(R.id.qtyPicker);
        findViewById(R.id.cancelButton).setOnClickListener(clickListener);
        findViewById(R.id.confirmButton).setOnClickListener(clickListener);

        qtyPicker.setMaxValue(99);
        qtyPicker.setMinValue(0);
        // NumberPicker.setTextSize exists only from API 29, so older versions keep the layout's
        // text size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            qtyPicker.setTextSize(AppUtils.dpToPx(context, 19.0f));
        }

        findViewById(R.id.cancelBarLabel).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Cancel fires on the press itself. Returning false leaves the event unconsumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
                return false;
            }
        });
        // swallow touches on the content so they do not dismiss the popup
        findViewById(R.id.popContentView).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() == MotionEvent.ACTION_DOWN;
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener is already set when the
     * buttons are wired.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.confirmButton) {
                if (listener != null) {
                    listener.onConfirm(year, month, day, qtyPicker.getValue());
                }
            } else if (view.getId() == R.id.cancelButton) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        }
    };

    private void resetState() {
    }

    /**
     * Stores the date for onConfirm and moves the picker to qty. Today gets a fixed label; any
     * other day gets its month and day filled into a format string.
     */
    public void bindDate(int y, int m, int d, int style, int qty) {
        this.year = y;
        this.month = m;
        this.day = d;
        qtyPicker.setValue(qty);
        resetState();
        Calendar calendar = Calendar.getInstance();
        if (y == calendar.get(Calendar.YEAR)
                && m == (calendar.get(Calendar.MONTH) + 1)
                && d == calendar.get(Calendar.DAY_OF_MONTH)) {
            dateLabel.setText(R.string.updateSomeKeQtyPopupView_dateLabel2);
        } else {
            String datePickerLabelText = String.format(context.getString(R.string.updateSomeKeQtyPopupView_dateLabel), m, d);
            dateLabel.setText(datePickerLabelText);
        }
    }


    public void setOnPopupUpdateSmokeQtyListener(PopupUpdateSmokeQtyListener popupUpdateSmokeQtyListener) {
        listener = popupUpdateSmokeQtyListener;
    }

    /**
     * onConfirm passes the bound year, month and day with the picker's current value.
     */
    public interface PopupUpdateSmokeQtyListener {
        void onCancel();

        void onConfirm(int y, int m, int d, int qty);
    }
}
