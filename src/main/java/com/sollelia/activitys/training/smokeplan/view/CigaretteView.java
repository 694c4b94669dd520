/*
 * Builds in code a square button, a time label to its right and a smaller count label
 * baseline-aligned after that label. The status drives the button: 3 sets one background and
 * disables it, 2 sets another and enables it, and any other value is stored with no visual change.
 * updateCigaretteTime stores the time and second and sets the label. setCigaretteStatus(2)
 * rewrites the label from the stored time, and setTag shows the tag as a one-based count.
 */
package com.sollelia.activitys.training.smokeplan.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

/**
 * 每一天的香烟按钮View
 */

public class CigaretteView extends RelativeLayout {

    //里面的按钮
    public Button button;
    //点击次数文字
    private TextView countView;
    //点击时间文字
    private TextView timeText;

    //状态
    private int status;
    /**
     * Holds the full time string as passed in, of which only the first five characters are shown.
     * It stays null until the first updateCigaretteTime call, and that null forces the first call
     * to update.
     */
    private String time;
    private int second;

    private Context context;
    //小文字
    private final int smallTextSize = 14;
    /**
     * Both sizes are passed to setTextSize(float), so they are in sp.
     */
    private final int largeTextSize = 18;

    private int smallMargin;
    private int largeMargin;

    public CigaretteView(Context context) {
        super(context);
        this.context = context;

        this.smallMargin = AppUtils.dpToPx(context, 2);
        this.largeMargin = AppUtils.dpToPx(context, 7);

        button = new Button(context);
        int size = AppUtils.dpToPx(context, 40);
        LayoutParams layoutParamsButton = new LayoutParams(size, size);
        layoutParamsButton.addRule(CENTER_VERTICAL);
        button.setLayoutParams(layoutParamsButton);
        // The time label's RIGHT_OF rule refers to the button through this id, because
        // RelativeLayout rules resolve sibling ids.
        button.setId(R.id.button_click);


        timeText = new TextView(context);
        // The count label's RIGHT_OF and ALIGN_BASELINE rules point at this id.
        timeText.setId(R.id.button_click_time);
        LayoutParams textLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, button.getId());
        textLayoutParams.leftMargin = AppUtils.dpToPx(context, 2);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        timeText.setLayoutParams(textLayoutParams);
        timeText.setTextSize(smallTextSize);
        timeText.setTextColor(ContextCompat.getColor(this.context, 2131100580));
        timeText.setTypeface(AppUtils.getBebasFont(this.context));

        countView = new TextView(context);
        LayoutParams textCountParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textCountParams.addRule(RelativeLayout.RIGHT_OF, timeText.getId());
        textCountParams.leftMargin = AppUtils.dpToPx(context, 2);
        textCountParams.addRule(RelativeLayout.ALIGN_BASELINE, timeText.getId());
        countView.setLayoutParams(textCountParams);
        countView.setTextSize(11);
        countView.setTextColor(ContextCompat.getColor(this.context, 2131100580));
        countView.setTypeface(AppUtils.getBebasFont(this.context));
        addView(button);
        addView(timeText);
        addView(countView);
    }


    /**
     * 更新时间
     *
     * @param second 秒
     */
    public void updateCigaretteTime(int second, String time) {
        // The view updates on the first call and then only when the second changes. A new time
        // string with the same second is ignored. time must be non-null and at least 5 characters
        // long, e.g. "08:30:00" shows "08:30". The text size follows the status at this moment, so
        // set status 3 first to get the large text.
        if (this.second != second || this.time == null) {
            this.second = second;
            this.time = time;

            if (status == 3) {
                this.timeText.setText(time.substring(0, 5));
                this.timeText.setTextSize(largeTextSize);
            } else {
                timeText.setText(time.substring(0, 5));
                timeText.setTextSize(smallTextSize);
            }
        }
    }


    public int getCigaretteSecond() {
        return second;
    }

    public int getCigaretteStatus() {
        return status;
    }

    public String getCigaretteTime() {
        return time;
    }

    /**
     * Width and height take the same value, which keeps the button square, and setting the params
     * again triggers a new layout pass.
     */
    public void setCigaretteImageHeight(int height) {
        LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
        layoutParams.width = height;
        layoutParams.height = height;
        button.setLayoutParams(layoutParams);

    }

    /**
     * 设置当前状态
     *
     * @param status 2表示可以被点击，3表示已被点击
     */
    public void setCigaretteStatus(int status) {
        // Repeating the current status does nothing, so the background and enabled state change
        // only on a real change. The status starts at 0.
        if (this.status != status) {
            this.status = status;
            if (status == 3) {
                button.setBackgroundResource(2131689757);
                button.setEnabled(false);
            } else if (status == 2) {
                button.setBackgroundResource(2131689759);
                button.setEnabled(true);

                // Only the text is restored here, not the size. After a change from 3 to 2 the
                // large size stays until updateCigaretteTime runs with a new second. A null or
                // empty time leaves the label as it is.
                if (!TextUtils.isEmpty(this.time)) {
                    timeText.setText(this.time.substring(0, 5));
                }
            }
        }
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        // The tag must be an Integer, because null or any other type fails on this cast. Tag 0
        // shows "(1)" and tag 4 shows "(5)".
        int count = (int) tag;
        if (count >= 0) {
            countView.setVisibility(View.VISIBLE);
            countView.setText("(" + (count + 1) + ")");
        } else {
            // INVISIBLE keeps the label's space, so the row layout does not shift.
            countView.setVisibility(View.INVISIBLE);
        }
    }
}
