/*
 * Inflates a row layout into this RelativeLayout and fills it with one training-failure reason.
 * The row shows a failure percentage, a grouped failure count, a reason label and a coloured
 * progress bar. Either constructor runs init, which stores the context and inflates the layout.
 * Callers then call setData, which looks up the child views by id on every call and overwrites all
 * four of them.
 */
package com.sollelia.activitys.trainingfail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;

import java.text.DecimalFormat;

public class ReasonProgressCellView extends RelativeLayout {
    /**
     * Kept from construction because setData needs it to resolve strings and the progress
     * drawable.
     */
    private Context context;
    public ReasonProgressCellView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public ReasonProgressCellView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.workout_trainingpage_reasonprogresslayout, this);
    }

    public void setData(int gender, int reason, int failedAmount, int totalAmount, int targetAmount) {

        // 失败率
        int failRate = 0;
        // Guards the division, so a zero or negative total leaves the rate at 0 instead of
        // throwing.
        if (totalAmount > 0) {
            // Integer division truncates the rate. For example, 7 failed out of 30 total gives 700
            // / 30 = 23.
            failRate = (failedAmount * 100) / totalAmount;
        }

        TextView failRateTextView = (TextView)findViewById(R.id.workout_course_trainingfail_fail_rate_textview);
        failRateTextView.setText(failRate + context.getResources().getString(R.string.workout_course_trainingfail_fail_rate_per));

        // 失败数
        TextView failedAmountTextView = (TextView)findViewById(R.id.workout_course_trainingfail_fail_count_textview);
        // The ",###" pattern groups thousands with the locale's separator, so 12345 is shown as
        // "12,345" followed by the suffix string.
        failedAmountTextView.setText(new DecimalFormat(",###").format(failedAmount) + " " + context.getResources().getString(R.string.workout_course_trainingpage_X_time_fail));

        // 失败原因
        if (reason < 0) reason = 0;
        // For gender 0, any reason above 6 also falls back to reason 0.
        if (gender == 0 && reason > 6) reason = 0;
        int resId = 0;
        int progressId = 0;
        // Each case picks a gender-specific label and a colour drawable for the bar. Gender 0
        // selects the male string and any other gender the female one.
        switch (reason) {
            case 0:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_1;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_1;
                progressId = R.drawable.workout_course_reason_red_progress;
                break;
            case 1:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_2;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_2;
                progressId = R.drawable.workout_course_reason_orange_progress;
                break;
            case 2:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_3;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_3;
                progressId = R.drawable.workout_course_reason_deepyellow_progress;
                break;
            case 3:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_4;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_4;
                progressId = R.drawable.workout_course_reason_yellow_progress;
                break;
            case 4:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_5;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_5;
                progressId = R.drawable.workout_course_reason_lightblue_progress;
                break;
            case 5:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_6;
                else
                    resId = R.string.workout_course_trainingpage_training_for_female_reason_6;
                progressId = R.drawable.workout_course_reason_blue_progress;
                break;
            case 6:
                if (gender == 0)
                    resId = R.string.workout_course_trainingpage_training_for_male_reason_7;
                progressId = R.drawable.workout_course_reason_deepblue_progress;
                break;
        }

        // 失败原因
        TextView reasonTextView = (TextView)findViewById(R.id.workout_course_trainingfail_reason_textview);
        reasonTextView.setText(resId);

        // 失败原因进度条
        ProgressBar progressBar = (ProgressBar)findViewById(R.id.workout_course_trainingfail_reason_progressbar);
        // The drawable is replaced and progress reset to 0 on every call. A reused cell therefore
        // shows an empty bar when the condition below fails.
        progressBar.setProgressDrawable(ContextCompat.getDrawable(context, progressId));
        progressBar.setProgress(0);

        if (failedAmount > 0 && totalAmount > 0 && targetAmount > 0) {
            // When 75% of the total exceeds the target, the bar is scaled against the target
            // instead of the total. For example, with failed 20, total 100 and target 50, 75 > 50,
            // so progress = 20 * 75 / 50 = 30. With total 60 and target 50, 45 is not above 50, so
            // the plain fail rate is used.
            if (totalAmount * 0.75 > targetAmount)
                progressBar.setProgress(failedAmount * 75 / targetAmount);
            else
                progressBar.setProgress(failRate);
        }
    }
}
