/*
 * Shows an up and a down arrow with their counts and lets the user cast one vote. The owner sets
 * each arrow with setUpCount or setDownCount, giving the count and whether the arrow is clickable,
 * shown and already selected. A click toggles that arrow's selection and moves its count by one.
 * It then disables both arrows, plays a shrink animation on the count and reports the new count
 * through the listener. Clicked arrows stay disabled until the owner calls the setters again.
 */
package com.sollelia.activitys.wsr.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

// 上下箭头view
public class WsrAttitudeView extends LinearLayout {
    Context context;
    Button upButton;
    Button downButton;
    TextView upCountText;
    TextView downCountText;

    /**
     * These remember the last counts and selections given to the setters; the click handler
     * derives the next value from them.
     */
    int upCount;
    int downCount;
    boolean upSelected;
    boolean downSelected;

    public WsrAttitudeView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_wsr_attitude, this);

        upButton = findViewById(R.id.button_arrow_up);
        downButton = findViewById(R.id.button_arrow_down);
        upCountText = findViewById(R.id.view_arrow_up_count);
        downCountText = findViewById(R.id.view_arrow_down_count);

        upButton.setOnClickListener(clickListener);
        downButton.setOnClickListener(clickListener);
    }


    /**
     * Picks one of four backgrounds from the enabled and selected flags; the enabled flag also
     * decides whether clicks arrive at all.
     */
    private void setUpButtonState(boolean clickState, boolean selectState) {
        upButton.setEnabled(clickState);

        if (clickState) {
            if (selectState)
                upButton.setBackgroundResource(R.drawable.btn_my_status_up_on);
            else
                upButton.setBackgroundResource(R.drawable.btn_my_status_up_off);
        } else {
            if (selectState)
                upButton.setBackgroundResource(R.drawable.btn_my_status_up_disable_on);
            else
                upButton.setBackgroundResource(R.drawable.btn_my_status_up_disable_off);
        }
    }

    /**
     * Mirror of setUpButtonState for the down arrow.
     */
    private void setDownButtonState(boolean clickState, boolean selectState) {
        downButton.setEnabled(clickState);

        if (clickState) {
            if (selectState)
                downButton.setBackgroundResource(R.drawable.btn_my_status_down_on);
            else
                downButton.setBackgroundResource(R.drawable.btn_my_status_down_off);
        } else {
            if (selectState)
                downButton.setBackgroundResource(R.drawable.btn_my_status_down_disable_on);
            else
                downButton.setBackgroundResource(R.drawable.btn_my_status_down_disable_off);
        }
    }

    // 初始化上箭头
    public void setUpCount(int count, boolean clickState, boolean visibleState, boolean selectState) {
        upCount = count;
        upSelected = selectState;

        upCountText.setText(String.valueOf(count));
        // Hiding uses INVISIBLE so the arrow keeps its space. The count text is updated either
        // way, and a hidden arrow's enabled state and background are left as they were.
        if (visibleState) {
            upButton.setVisibility(View.VISIBLE);
            setUpButtonState(clickState, selectState);
        } else {
            upButton.setVisibility(View.INVISIBLE);
        }
    }

    // 初始化下箭头
    public void setDownCount(int count, boolean clickState, boolean visibleState, boolean selectState) {
        downCount = count;
        downSelected = selectState;

        downCountText.setText(String.valueOf(count));
        if (visibleState) {
            downButton.setVisibility(View.VISIBLE);
            setDownButtonState(clickState, selectState);
        } else {
            downButton.setVisibility(View.INVISIBLE);
        }
    }

    // 接受UpDown值变化的监听
    OnWsrAttitudeListener listener;
    public void setOnWsrAttitudeListener(OnWsrAttitudeListener l) {
        listener  = l;
    }
    public interface OnWsrAttitudeListener {
        void onUpChanged(int value);
        void onDownChanged(int value);
    }

    // 点击上下箭头，文字+/-，字放大缩小的效果，构造监听
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == upButton.getId()) {
                // A selected arrow loses its vote, e.g. count 5 while selected becomes 4 and
                // unselected. An unselected arrow gains one, so 5 becomes 6 and selected.
                int newCount = upSelected ? (upCount - 1) : (upCount + 1);
                setUpCount(newCount, false, true, !upSelected);
                // The other arrow is only disabled and keeps its selected look, so no second vote
                // can be cast until the setters run again.
                setDownButtonState(false, downSelected);

                // textView 放大和缩小的动画
                Animation a = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
                // The count starts at twice its size, scaled about half its width and 70% of its
                // height, and shrinks back to normal over 300 ms after a 200 ms delay.
                a.setDuration(300);
                a.setStartOffset(200);
                upCountText.setAnimation(a);

                if (listener != null) {
                    listener.onUpChanged(newCount);
                }
            } else if (v.getId() == downButton.getId()) {
                // The same toggle as the up arrow, e.g. an unselected down count of 2 becomes 3
                // and selected.
                int newCount = downSelected ? (downCount - 1) : (downCount + 1);
                setDownCount(newCount, false, true, !downSelected);
                // The up arrow is disabled with its current selection look, so only one arrow can
                // change per setup.
                setUpButtonState(false, upSelected);

                // textView 放大和缩小的动画
                Animation a = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
                a.setDuration(300);
                a.setStartOffset(200);
                downCountText.setAnimation(a);

                if (listener != null) {
                    listener.onDownChanged(newCount);
                }
            }
        }
    };
}
