/*
 * Builds a popup body with a title, content text, OK and cancel buttons, and a back layer. OK and
 * cancel clicks become onConfirm and onCancel, and a touch going down on the back layer becomes
 * onTouched. All three go to one listener; while it is null, the events are dropped.
 */
package com.sollelia.activitys.member.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;

public class PopupPaymentView extends RelativeLayout {

    Context context;
    PopupPaymentListener listener;

    public PopupPaymentView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_paying, this);

        findViewById(R.id.button_cancel).setOnClickListener(buttonClickListener);
        findViewById(R.id.button_ok).setOnClickListener(buttonClickListener);

        findViewById(R.id.layout_back).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the touch is not consumed and still reaches the back layer's
                // own touch handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) listener.onTouched();
                return false;
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to both buttons.
     */
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_ok) {
                if (listener != null) listener.onConfirm();
            }
            else if (v.getId() == R.id.button_cancel) {
                if (listener != null) listener.onCancel();
            }
        }
    };

    public void setTexts(String string1, String string2) {
        ((TextView)findViewById(R.id.textview_title)).setText(string1);
        ((TextView)findViewById(R.id.textview_content)).setText(string2);
    }

    public void setOnPopupPaymentViewListener(PopupPaymentListener listener) {
        this.listener = listener;
    }

    public interface PopupPaymentListener {
        void onConfirm();
        void onCancel();
        void onTouched();
    }
}
