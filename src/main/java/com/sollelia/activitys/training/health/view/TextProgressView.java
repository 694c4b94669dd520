/*
 * Shows a title and a numeric value label that can count up from zero with an animation. The
 * constructor inflates the layout, applies the condensed font to the value, takes the title and
 * root background from styled XML attributes, and starts the label at 0. animateValue then formats
 * each frame's value with precision that shrinks as the value grows, and showMoreDecimal only
 * affects values from 10 up to below 100.
 */
package com.sollelia.activitys.training.health.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;

public class TextProgressView extends LinearLayout {

    Context context;
    TextView valueText, titleText;
    boolean showMoreDecimal;

    public TextProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.linearlayout_text_progressview, this);
        valueText = (TextView) findViewById(R.id.text_progress);
        titleText = (TextView) findViewById(R.id.text_title);
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
        valueText.setTypeface(font);

        // The TypedArray is recycled once both attributes are read; a missing background attribute
        // yields 0, which setBackgroundResource treats as no background.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CustomView);
        titleText.setText(a.getString(R.styleable.CustomView_customTitle));
        findViewById(R.id.root).setBackgroundResource(a.getResourceId(R.styleable.CustomView_background, 0));
        a.recycle();
        valueText.setText(String.valueOf(0));
    }

    public void animateValue(float maxValue, long duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, maxValue);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                Float value = (Float) animation.getAnimatedValue();

                // Examples: 0.456 shows 0.46, 3.14 shows 3.1, 57.4 shows 57 without the flag and
                // 57.4 with it, and 120.6 shows 121 either way. A zero or negative maxValue keeps
                // the label at 0 for the whole run.
                if (value <= 0) {
                    valueText.setText("0");
                } else if (value < 1) {
                    valueText.setText(String.format("%.2f", value));
                } else if (value < 10) {
                    valueText.setText(String.format("%.1f", value));
                } else {
                    if (showMoreDecimal && value < 100) {
                        valueText.setText(String.format("%.1f", value));
                    } else {
                        valueText.setText(String.valueOf(Math.round(value)));
                    }
                }
            }
        });
        animator.start();

    }

    public void setProgress(int values) {
        valueText.setText(String.valueOf(values));
    }

    public void setShowMoreDecimal(boolean mShowMoreDecimal) {
        this.showMoreDecimal = mShowMoreDecimal;
    }

    public void setTitle(String text) {
        titleText.setText(text);
    }
}
