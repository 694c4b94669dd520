/*
 * Shows a titled progress bar with a percentage label whose precision and colours follow the
 * value. Callers either use setData, which sets the title, maximum, decimal flag and then the
 * value, or call animateProgress, which drives setProgress frame by frame from zero. setProgress
 * reads showMoreDecimal, so the flag must be set before the value for the label to use it; setData
 * keeps that order.
 */
package com.sollelia.activitys.training.health.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import util.AppUtils;

@SuppressLint("Recycle")
public class ProgressView extends RelativeLayout {

    Context context;
    ProgressBar progressBar;
    TextView percentText, titleText;
    boolean showMoreDecimal;

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the layout's children here, which is what lets the
        // findViewById calls below find them.
        inflater.inflate(R.layout.relativelayout_progressview, this);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_task);
        percentText = (TextView) findViewById(R.id.text_progress);
        titleText = (TextView) findViewById(R.id.text_title);
        percentText.setTypeface(AppUtils.getRobotoCondensedFont(context));

    }

    public ProgressView(Context context) {
        super(context);
        init(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The bar drawable uses three bands (80 and up, 20 to below 80, below 20) while the text
     * colour uses two (20 and up, below 20); for example 15 gives the orange drawable with
     * baby_red text, and 50 gives the yellow drawable with dark_gray_33 text.
     */
    private void setColorByProcess(float process){

        if(process >= 80){
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_dash_green));
        }else if(process >= 20){
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_dash_yellow));
        }else{
            progressBar.setProgressDrawable(ContextCompat.getDrawable(context,R.drawable.progress_dash_orange));
        }

        if(process >=20){
            int color = ContextCompat.getColor(context,R.color.dark_gray_33);
            percentText.setTextColor(color);
            titleText.setTextColor(color);
        }else {
            int color = ContextCompat.getColor(context,R.color.baby_red);
            percentText.setTextColor(color);
            titleText.setTextColor(color);
        }

    }

    public void animateProgress(float progress, long duration) {

        // Zero or negative progress skips the animator and sets 0 at once; otherwise each frame
        // passes the current value, from 0 up to progress, through setProgress.
        if (progress > 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, progress);
            animator.setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setProgress((float) animation.getAnimatedValue());
                }
            });
            animator.start();
        } else {
            setProgress(0f);
        }
    }

    public void setData(String title, int values, int maxVal, boolean showMoreDecimal) {
        setHealthTitle(title);
        setMax(maxVal);
        setShowMoreDecimal(showMoreDecimal);
        setProgress(values);
    }

    public void setHealthTitle(String text) {
        titleText.setText(text);
    }

    public void setMax(int maxValue) {
        progressBar.setMax(maxValue);
    }

    /**
     * The bar receives the value rounded to an int, so 99.6 becomes 100 on the bar, while the
     * label treats the value as a percent and shows exactly 0% or 100% at or beyond those bounds.
     */
    public void setProgress(float val) {
        int process = Math.round(val);
        progressBar.setProgress(process);

        if (val <= 0) {
            percentText.setText("0%");
        } else if (val >= 100) {
            percentText.setText("100%");
        } else {

            // Three decimals only below 10 with the flag, one only at 10 or more without it, two
            // otherwise: 5.5 with the flag gives 5.500, 5.5 without gives 5.50, 42.5 without gives
            // 42.5, and 42.5 with gives 42.50. String.format uses the default locale, so the
            // decimal separator can vary.
            String format;
            if (val < 10 && showMoreDecimal) {
                format = "%.3f";

            } else if (val >= 10 && !showMoreDecimal) {
                format = "%.1f";
            } else {
                format = "%.2f";
            }

            percentText.setText(String.format(format, val) + "%");

        }
        setColorByProcess(val);
    }

    public void setShowMoreDecimal(boolean mShowMoreDecimal) {
        this.showMoreDecimal = mShowMoreDecimal;
    }
}
