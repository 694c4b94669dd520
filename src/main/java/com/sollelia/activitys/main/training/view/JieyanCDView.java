/*
 * Header card that shows elapsed time as days or total hours plus a clock, together with a
 * progress view, stage text, a location line, a count from RecordHelper, and either a head image
 * with a sign view or a number panel. bindData is the entry point: it updates the location and the
 * stage, then updateCountdown derives the day, hour, minute and second fields. refreshTimeText,
 * the flip animation and the getters all read those fields. Tapping the flip card switches between
 * day and total-hour display, other taps open one of three activities, and a long press on the
 * header reports to the listener.
 */
package com.sollelia.activitys.main.training.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.FileUtils;
import util.ImageUtils;
import util.RecordHelper;
import util.RewardCalculator;

import com.sollelia.R;
import com.sollelia.activitys.myinfo.UpdateSmokeInfoActivity;
import com.sollelia.activitys.training.tongji.JieyanTongjiActivity;
import com.sollelia.activitys.wsr.WsrMainActivity;
import com.sollelia.model.BuildTimer;
import com.sollelia.model.Measurement;

public class JieyanCDView extends RelativeLayout {

    public interface JieyanCDListener {
        void onLongPress();
    }

    Context context;
    Activity activity;

    ImageView headImage;
    JieyanHealthTotalView totalProgressView;
    JieyanHealthSingleView singleProgressView;
    JieyanSignView signView;
    RelativeLayout statusBarSpacer;

    RelativeLayout flipCard;
    TextView countdownText;
    TextView locationText;
    TextView timeText;
    TextView amountText;
    TextView primaryText;
    TextView daysText;
    TextView daysUnitText;
    TextView stageText;
    TextView stageUnitText;

    View headContainer;

    /**
     * days and totalHours are whole counts of the same elapsed seconds, so 90000 s gives 1 day and
     * 25 hours; getJieyanTimeString reads both.
     */
    int days;
    int totalHours;

    /**
     * These are remainders: the hours within the current day, the minutes within the hour and the
     * seconds within the minute. refreshTimeText formats them.
     */
    int hours;
    int minutes;
    int seconds;

    /**
     * Last stage passed to bindData. The starting value of -1 forces the stage labels to be
     * written on the first bind, and updateCountdown chooses its primary text from this field.
     */
    int stage = -1;

    /**
     * showTotal selects total-hours display over days; animating blocks a second flip while the
     * first half-turn runs.
     */
    boolean showTotal;
    boolean animating;

    /**
     * Path from the last setHeadImage call; null means no call has happened yet, so the first call
     * is never skipped.
     */
    String headPath = null;

    JieyanCDListener listener;

    public JieyanCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_jieyan_cd, this);

        headImage = findViewById(R.id.head_iv);
        headContainer = findViewById(R.id.head_container);
        totalProgressView = findViewById(R.id.total_progress_view);
        singleProgressView = findViewById(R.id.single_progress_view);

        flipCard = findViewById(R.id.flip_card);
        locationText = findViewById(R.id.location_tv);
        daysText = findViewById(R.id.days_tv);
        daysUnitText = findViewById(R.id.days_unit_tv);
        timeText = findViewById(R.id.time_tv);
        amountText = findViewById(R.id.receive_amount_tv);
        primaryText = findViewById(R.id.avoid_times_tv);
        stageText = findViewById(R.id.stage_tv);
        stageUnitText = findViewById(R.id.stage_display_tv);
        countdownText = findViewById(R.id.countdown_tv);
        signView = findViewById(R.id.sign_view);

        flipCard.setOnClickListener(clickListener);

        findViewById(R.id.change_city_btn).setOnClickListener(clickListener);
        findViewById(R.id.avoid_times_tv).setOnClickListener(clickListener);
        findViewById(R.id.stage_tv).setOnClickListener(clickListener);

        findViewById(R.id.update_stage_btn).setOnClickListener(clickListener);
        findViewById(R.id.stage_des_tv).setOnClickListener(clickListener);
        findViewById(R.id.receive_amount_tv).setOnClickListener(clickListener);

        findViewById(R.id.update_url_btn).setOnClickListener(clickListener);
        findViewById(R.id.countdown_tv).setOnClickListener(clickListener);
        findViewById(R.id.countdown_title_tv).setOnClickListener(clickListener);

        headContainer.setOnLongClickListener(longClickListener);

        Typeface tf = AppUtils.getBebasFont(context);

        daysText.setTypeface(tf);
        timeText.setTypeface(tf);
        amountText.setTypeface(tf);
        primaryText.setTypeface(tf);
        countdownText.setTypeface(tf);

        showTotal = false;

        statusBarSpacer = findViewById(R.id.top_spacer);

        // extend the header by the window's top inset once laid out
        statusBarSpacer.post(new Runnable() {
            @Override
            public void run() {
                // The inset is added to the existing heights rather than replacing them, and the
                // top padding pushes the header content below the status bar. A posted runnable
                // runs once, so the growth is applied once per view. setMyActivity must be called
                // before this runs, because it reads the activity's window.
                int statusBarHeight = AppUtils.getTopInset(context, activity.getWindow());
                if (statusBarHeight > 0) {
                    ViewGroup.LayoutParams lp = statusBarSpacer.getLayoutParams();
                    lp.height += statusBarHeight;
                    statusBarSpacer.setLayoutParams(lp);

                    lp = headContainer.getLayoutParams();
                    lp.height += statusBarHeight;
                    headContainer.setLayoutParams(lp);

                    headContainer.setPadding(0, statusBarHeight, 0, 0);
                }
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Three groups of views share this listener: the statistics views, the countdown views
            // and the stage and amount views each open their own activity, while the flip card
            // toggles the display instead.
            if (v.getId() == R.id.change_city_btn || v.getId() == R.id.avoid_times_tv || v.getId() == R.id.stage_tv) {
                Intent intent = new Intent();
                intent.setClass(context, JieyanTongjiActivity.class);
                context.startActivity(intent);
            } else if (v.getId() == R.id.update_url_btn || v.getId() == R.id.countdown_tv || v.getId() == R.id.countdown_title_tv) {
                Intent intent = new Intent();
                intent.setClass(context, WsrMainActivity.class);
                context.startActivity(intent);
            } else if (v.getId() == R.id.update_stage_btn || v.getId() == R.id.stage_des_tv || v.getId() == R.id.receive_amount_tv) {
                Intent intent = new Intent();
                intent.setClass(context, UpdateSmokeInfoActivity.class);
                context.startActivity(intent);
            } else if (v.getId() == R.id.flip_card) {
                flip(!showTotal);
            }
        }
    };

    private View.OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onLongPress();
            }

            // Returning false leaves the long click unhandled, so a normal click can still follow
            // when the finger lifts.
            return false;
        }
    };

    private void flip(final boolean total) {
        // A tap during the turn is ignored; animating is set right after the first half starts.
        if (animating) return;

        // The first half turns the card edge-on at 90 degrees in 300 ms. The text is swapped while
        // the card is edge-on, then a second animator brings it from -90 back to 0, so the new
        // face seems to come round from the other side.
        ObjectAnimator animX = ObjectAnimator.ofFloat(flipCard, "rotationY", 0f, 90f);

        animX.setDuration(300);
        animX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                showTotal = total;
                refreshTimeText(showTotal);

                ObjectAnimator animX = ObjectAnimator.ofFloat(flipCard, "rotationY", -90, 0);
                animX.setDuration(300);
                animX.start();

                // animating is cleared as the second half starts, not when it ends, so a tap
                // during the return turn begins a new flip.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animX.start();
        animating = true;
    }

    /**
     * In total mode the big number is total hours and the clock drops its hour field. For 90061 s,
     * total mode shows 25 hours with 01:01, while day mode shows 1 day with 01:01:01.
     */
    private void refreshTimeText(boolean total) {
        if (total) {
            daysText.setText(String.valueOf(totalHours));
            daysUnitText.setText(R.string.hours);
        } else {
            daysText.setText(String.valueOf(days));
            daysUnitText.setText(R.string.days);
        }

        StringBuilder sb = new StringBuilder();
        if (!total)  {
            if (hours < 10) {
                sb.append("0");
            }
            sb.append(hours);
            sb.append(":");
        }

        if (minutes < 10) {
            sb.append("0");
        }
        sb.append(minutes);
        sb.append(":");

        if (seconds < 10) {
            sb.append("0");
        }
        sb.append(seconds);

        timeText.setText(sb.toString());
    }

    /**
     * When AppUtils.formatBirthday returns empty for jyLocation, the prompt string is shown;
     * otherwise its result fills the smoke_loc_tip format.
     */
    private void updateLocation(String jyLocation) {
        String birth = AppUtils.formatBirthday(context, jyLocation);
        if (TextUtils.isEmpty(birth)) {
            locationText.setText(R.string.click_to_jieyan_wsr);
        } else {
            locationText.setText(String.format(context.getString(R.string.smoke_loc_tip), birth));
        }
    }

    /**
     * Total mode shows one averaged reward from RewardCalculator. Single mode builds a per-level
     * table and shows the first level that is still below 100.
     */
    private void updateProgress(long cigarettesAvoid, Measurement info, boolean total) {
        int healthyAge = AppUtils.getYearsOrDefault(info.getMax(), info.getUnitSymbol());
        boolean hasContact = AppUtils.hasAnyContact(info);

        if (total) {
            totalProgressView.setVisibility(View.VISIBLE);
            singleProgressView.setVisibility(View.GONE);

            float averageHP = RewardCalculator.averageReward(cigarettesAvoid, healthyAge, info.getQuality(), info.getSampleSize(), 100);
            totalProgressView.bind(info.getCategory(), averageHP, hasContact);
        } else {
            totalProgressView.setVisibility(View.GONE);
            singleProgressView.setVisibility(View.VISIBLE);

            float[] results = RewardCalculator.buildRewardTable(cigarettesAvoid, healthyAge, info.getQuality(), info.getSampleSize(), 100);

            // first level that has not yet reached 100, or the last level when all have
            int level = 0;
            // The loop stops at the last index, so when every level has reached 100 the last level
            // is shown; for example, [100, 100, 40, 0] gives level 2.
            while (level < results.length - 1) {
                if (results[level] < 100) break;
                level++;
            }

            long remainTime;
            float currentHP = results[level];
            // The remaining time scales the elapsed value by the part left over the part done: at
            // 40 after 3600 s it is 3600 * 60 / 40 = 5400. A value of 0 or below gives 0 and skips
            // the division.
            if (currentHP <= 0) {
                remainTime = 0;
            } else {
                currentHP = 100 - currentHP;
                remainTime = (int)(cigarettesAvoid * currentHP / results[level]);
            }

            singleProgressView.bind(info.getName(), info.getCategory(), RewardCalculator.getLevelDescription(context, level), results[level], remainTime, hasContact);
        }
    }

    /**
     * Stages 3, 4 and 5 have their own label and unit. Any other value, -1 included, uses the
     * stage 2 label with the times unit. For stages 4 and 5, updateCountdown replaces the unit
     * whenever the elapsed time is positive.
     */
    private void updateStageText(int currentStage) {
        switch (currentStage) {
            case 3:
                stageText.setText(R.string.jieyan_stage_3);
                stageUnitText.setText(R.string.stage);
                break;
            case 4:
                stageText.setText(R.string.jieyan_stage_4);
                stageUnitText.setText(R.string.minutes);
                break;
            case 5:
                stageText.setText(R.string.jieyan_stage_5);
                stageUnitText.setText(R.string.minutes);
                break;
            default:
                stageText.setText(R.string.jieyan_stage_2);
                stageUnitText.setText(R.string.times);
                break;
        }
    }

    public void bindData(long elapsed, int count, int limit, String jyLocation, Measurement info,
                         int jieyanStage, boolean isTotal, String filePath, int signDays, boolean canSign, boolean showWebView) {
        updateLocation(jyLocation);

        // The stage field has to be updated before updateCountdown, because its choice of text
        // reads it; the labels are rewritten only when the stage changes.
        if (stage != jieyanStage) {
            stage = jieyanStage;
            updateStageText(jieyanStage);
        }

        // The same elapsed seconds drive the countdown fields, the progress views and the count
        // window below.
        updateCountdown(elapsed, info.getSampleSize(), info.getAverage(), info.getDeviation());
        updateProgress(elapsed, info, isTotal);

        // The update-stage button is shown only while the measurement has no samples.
        if (info.getSampleSize() == 0) {
            findViewById(R.id.update_stage_btn).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.update_stage_btn).setVisibility(GONE);
        }

        // The count covers the window that ends now and reaches back elapsed seconds, converted to
        // milliseconds; an elapsed value of 3600 starts the window 3,600,000 ms ago.
        long end = System.currentTimeMillis();
        long start = end - 1000 * elapsed;
        countdownText.setText(String.valueOf(RecordHelper.countType13(context, start, end)));

        // When showWebView is true, the number container is shown, the update button and sign view
        // are hidden, and the head image is cleared with an empty path. When it is false, the head
        // image comes from filePath and the sign view shows its sign info.
        if (showWebView) {
            findViewById(R.id.avoid_cigarette_num_container).setVisibility(VISIBLE);
            findViewById(R.id.update_url_btn).setVisibility(GONE);
            signView.setVisibility(GONE);

            setHeadImage("");
        } else {
            setHeadImage(filePath);

            findViewById(R.id.avoid_cigarette_num_container).setVisibility(View.GONE);
            findViewById(R.id.update_url_btn).setVisibility(View.VISIBLE);
            signView.setVisibility(View.VISIBLE);

            signView.showSignInfo(jyLocation, elapsed, count, limit, signDays, canSign);
        }
    }

    /**
     * Repeated calls with the same path, or with an empty path after an empty one, return early so
     * the bitmap is not loaded again; any other call stores the path before loading.
     */
    public void setHeadImage(String filePath) {
        // skip when the image path has not changed
        if (headPath != null) {
            if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(headPath)) {
                return;
            } else if (filePath.equals(headPath)) {
                return;
            }
        }

        headPath = filePath;

        // The head image is shown only when the path resolves to a non-empty file. Otherwise, an
        // empty path included, the header falls back to the no-head colour and sign background, so
        // both follow the image state.
        if (!TextUtils.isEmpty(filePath)) {
            String absFilePath = FileUtils.getFilePath(context, 0, filePath);
            if (FileUtils.isNonEmptyFile(absFilePath)) {
                headImage.setVisibility(View.VISIBLE);
                headImage.setImageBitmap(ImageUtils.loadBitmap(absFilePath, false));

                headContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.homeHealthBgHead));

                signView.setBackgroundResource(R.drawable.bg_round_home_sign_head);

                return;
            }
        }

        headImage.setVisibility(View.GONE);

        headContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.homeHealthBgNoHead));

        signView.setBackgroundResource(R.drawable.bg_round_home_sign);
    }

    public void setSignActive(boolean active) {
        signView.updateSignButton(active);
    }

    /**
     * Captures whichever progress view is showing; when the total view is not visible, the single
     * view is captured.
     */
    public String getHeadProgressImageFilePath() {
        if (totalProgressView.getVisibility() == View.VISIBLE) {
            return ImageUtils.captureView(context, totalProgressView, 0, 0, 0, 0);
        }

        return ImageUtils.captureView(context, singleProgressView, 0, 0, 0, 0);
    }

    public int getJieyanDays() {
        return days;
    }

    public int getJieyanHours() {
        return totalHours;
    }

    /**
     * Returns the clock exactly as displayed, so its format depends on the current flip mode.
     */
    public String getJieyanTime() {
        return timeText.getText().toString();
    }

    /**
     * Returns null when nothing has elapsed. Total mode, or less than one day, gives hours only,
     * such as 5 hours. Day mode adds the leftover hours only below 5 days: 90000 s gives 1 day
     * plus 1 hour, while 6 days show the days alone.
     */
    public String getJieyanTimeString() {
        if (days <= 0 && totalHours <= 0) {
            return null;
        }

        if (showTotal || days <= 0) {
            return totalHours + context.getString(R.string.hours);
        } else {
            String formatTime = days + context.getString(R.string.days);

            if (days < 5) {
                int hours = totalHours % 24;
                if (hours > 0) {
                    formatTime += hours + context.getString(R.string.hours);
                }
            }

            return formatTime;
        }
    }

    public String getSignViewImageFilePath() {
        return ImageUtils.captureView(context, signView, 0, 0, 0, 0);
    }

    /**
     * The fields come from whole seconds: 200000 s gives days 2, totalHours 55 and a clock of
     * 7:33:20. The stage chooses which BuildTimer text fills the primary view.
     */
    public void updateCountdown(long timeSeconds, int sampleSize, float averageValue, float deviation) {
        if (timeSeconds > 0) {
            days = (int)(timeSeconds / 86400);
            totalHours = (int)(timeSeconds / 3600);

            hours = (int)(timeSeconds % 86400) / 3600;
            minutes = (int)(timeSeconds % 3600) / 60;
            seconds = (int)(timeSeconds % 60);

            BuildTimer info = RecordHelper.buildSummary(timeSeconds, 2, sampleSize, averageValue, deviation);

            amountText.setText(String.valueOf(info.getLevel()));

            switch (stage) {
                case 3:
                    primaryText.setText(info.getFactorText());
                    break;
                case 4:
                    primaryText.setText(info.getShortTimeText());
                    stageUnitText.setText(info.getShortTimeResId());
                    break;
                case 5:
                    primaryText.setText(info.getLongTimeText());
                    stageUnitText.setText(info.getLongTimeResId());
                    break;
                default:
                    primaryText.setText(info.getRateText());
                    break;
            }
        } else {
            // Zero or negative elapsed time resets every time field to 0, so the day-mode clock
            // reads 00:00:00 and getJieyanTimeString returns null.
            days = 0;
            totalHours = 0;
            hours = 0;
            minutes = 0;
            seconds = 0;

            amountText.setText("0"); //设置为0，而不是空值
            primaryText.setText("0");
        }

        // The clock is redrawn in whichever mode the card faces now.
        refreshTimeText(showTotal);
    }

    public void setJieyanCDListener(JieyanCDListener listener) {
        this.listener = listener;
    }

    /**
     * Must be set before the first layout pass, because the inset runnable posted in the
     * constructor reads this activity's window.
     */
    public void setMyActivity(Activity activity) {
        this.activity = activity;
    }
}
