/*
 * Popup overlay that reports the user's choice to a single PopupListener. A touch-down on the
 * outer layout or a tap on the close button reports onDismiss, and the confirm button reports
 * onConfirm. Nothing is reported until setOnPopupAddinSurvivorListener supplies a listener. The
 * view never removes itself; the listener decides what dismissal does.
 */
package com.sollelia.activitys.main.training.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.sollelia.R;

public class AddinSurvivorPopupView extends RelativeLayout {

    Context context;
    PopupListener listener;

    public AddinSurvivorPopupView(Context context) {
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_popup_addin_status, this);

        findViewById(R.id.outer_layout).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
                    listener.onDismiss();
                }

                // Returning false leaves the touch unconsumed, so the outer layout's own handling
                // of the gesture goes on after onDismiss.
                return false;
            }
        });

        findViewById(R.id.close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setOnPopupAddinSurvivorListener(PopupListener listener) {
        this.listener = listener;
    }

    public interface PopupListener {
        void onDismiss();
        void onConfirm();
    }
}
