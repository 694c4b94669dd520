/*
 * A dashboard layout that shows smoking records for the last day and for today, the time since the
 * last record, a money figure, and how far the next planned slot is, and lets the user add
 * records. The host must call init first and then setData, which loads the header and avatar,
 * builds todayRecords, todaySmokeCount and planList in loadTodayRecords, then draws through
 * refreshCounts and updatePlanText. Adding a record runs through recordSmoke, either from the
 * time-picker popup or from a long press for "now". recordSmoke saves the record, updates the
 * shared lists and redraws. Each plan redraw also reschedules alarm 1.
 */
package com.sollelia.activitys.main.training.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import util.TierUtils;
import util.ReminderScheduler;
import util.AlarmScheduler;
import util.ImageUtils;
import util.AppUtils;
import util.FileUtils;
import util.RecordHelper;

import app.db.SmokePlanTimeDao;
import app.db.SmokeQtyDao;

import com.makeramen.roundedimageview.RoundedImageView;
import com.sollelia.Declare;
import com.sollelia.activitys.account.LoginPage;
import com.sollelia.activitys.makeplan.KongyanPlanActivity;
import com.sollelia.activitys.myinfo.MyInfoActivity;
import com.sollelia.activitys.myinfo.UpdateSmokeInfoActivity;
import com.sollelia.activitys.training.leveldesc.LevelDescActivity;
import com.sollelia.activitys.training.smokeplan.UpdateTodayPlanSmokeActivity;
import com.sollelia.activitys.training.timeline.TimelineListActivity;
import com.sollelia.model.SmokeRecord;
import com.sollelia.model.TextStyle;
import com.sollelia.model.TimedValue;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The listeners read all fields below, so every one of them must be set before the first click or
 * long press.
 */
public class KongyanCDView extends RelativeLayout {
    Context context;
    Activity activity;
    Fragment fragment;
    Declare app;
    /**
     * Request codes are passed to fragment.startActivityForResult, so results come back to the
     * fragment, not to this view.
     */
    int planRequestCode;
    int smokeInfoRequestCode;
    int extraRequestCode;
    /**
     * Compared against second-of-day plan values in updatePlanText; stored by setData and
     * setSmokeInterval and reused by recordSmoke.
     */
    int smokeIntervalSeconds;

    ImageView avatarView;
    RelativeLayout contentLayout;
    TextView flipCardView;
    TextView countView;
    TextView lastSmokeTextView;
    TextView actionLabel;
    TextView amountView;
    TextView amountUnitView;
    TextView titleView;
    TextView countValueView;
    TextView timeUnitView;
    TextView planLabelView;
    TextView planCountView;
    TextView planUnitView;
    Button addButton;

    KongyanCDListener listener;
    /**
     * Records from the last 24 hours, in ascending start-time order, so the last element is taken
     * as the most recent.
     */
    List todayRecords;
    List planList;
    /**
     * Count of records after today's start of day, which can be smaller than todayRecords.size().
     */
    int todaySmokeCount;
    boolean showingRemaining;
    boolean flipping;
    /**
     * Set when loadTodayRecords mixed generated plan slots into planList; recordSmoke then reloads
     * everything instead of inserting incrementally.
     */
    boolean autoFilled;
    String avatarPath = null;

    KongyanAddSmokePopupView addSmokePopupView;
    PopupWindow addSmokePopup;

    @SuppressLint("ClickableViewAccessibility")
    public KongyanCDView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493302, this);

        avatarView = (ImageView)findViewById(2131296930);
        findViewById(2131296948).setOnClickListener(clickListener);
        TextView levelBtn = (TextView)findViewById(2131297684);
        levelBtn.setText(TierUtils.getTierName(context, 100));
        levelBtn.setOnClickListener(clickListener);
        flipCardView = (TextView)findViewById(2131297789);
        countView = (TextView)findViewById(2131297788);
        lastSmokeTextView = (TextView)findViewById(2131297678);
        actionLabel = (TextView)findViewById(2131297680);
        amountView = (TextView)findViewById(2131297679);
        amountUnitView = (TextView)findViewById(2131297681);
        titleView = (TextView)findViewById(2131297693);
        countValueView = (TextView)findViewById(2131297692);
        timeUnitView = (TextView)findViewById(2131297694);
        planLabelView = (TextView)findViewById(2131297755);
        planCountView = (TextView)findViewById(2131297754);
        planUnitView = (TextView)findViewById(2131297756);
        addButton = (Button)findViewById(2131296592);
        contentLayout = (RelativeLayout)findViewById(2131297122);

        // Posted so it runs after layout, when the window insets are known. It dereferences
        // activity, so init must have run before this runnable executes.
        contentLayout.post(new Runnable(){
            public void run(){
                int topPadding = AppUtils.getTopInset(KongyanCDView.this.context, activity.getWindow());
                if ( topPadding > 0 ) {
                    ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
                    // The content area grows by the inset and the spacer view takes exactly the
                    // inset, so content is pushed below the status area. With no inset, nothing
                    // changes.
                    params.height = params.height + topPadding;
                    contentLayout.setLayoutParams(params);
                    View view = findViewById(2131297942);
                    params = view.getLayoutParams();
                    params.height = topPadding;
                    view.setLayoutParams(params);
                }
            }
        });

        Typeface tf = AppUtils.getBebasFont(context);
        countView.setTypeface(tf);
        lastSmokeTextView.setTypeface(tf);
        amountView.setTypeface(tf);
        countValueView.setTypeface(tf);
        planCountView.setTypeface(tf);

        flipCardView.setOnClickListener(clickListener);
        countView.setOnClickListener(clickListener);
        actionLabel.setOnClickListener(clickListener);
        amountView.setOnClickListener(clickListener);
        findViewById(2131296958).setOnClickListener(clickListener);
        findViewById(2131296967).setOnClickListener(clickListener);
        findViewById(2131297693).setOnClickListener(clickListener);
        findViewById(2131296981).setOnClickListener(clickListener);
        findViewById(2131297755).setOnClickListener(clickListener);
        findViewById(2131296546).setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);

        setOnLongClickListener(longClickListener);
        // Long press records a smoke at the current moment with the count animation. Returning
        // true consumes the event, so the tap handler that opens the time popup does not also
        // fire.
        addButton.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                Calendar cal = Calendar.getInstance();
                int timeInSeconds = cal.get(Calendar.HOUR_OF_DAY) * 3600 + cal.get(Calendar.MINUTE) * 60 +
                        cal.get(Calendar.SECOND);
                recordSmoke(cal.getTimeInMillis(), timeInSeconds, true);
                return true;
            }
        });
    }

    /**
     * Persists one record and updates the on-screen state. time is epoch millis and timeInSeconds
     * is the second of day. It must be called after loadTodayRecords, because it needs
     * todayRecords.
     */
    private void recordSmoke(long time, int timeInSeconds, boolean animate) {
        // 防止时间重复
        while ( RecordHelper.existsRecord(context, time) ) {
            // Moves the time forward one millisecond at a time until no stored record has it. This
            // gives every record a unique time, so the strict comparison in the insertion loop
            // never meets a tie.
            ++time;
        }

        // 添加记录
        RecordHelper.addRecordType21(context, time, timeInSeconds);

        if ( !this.autoFilled ) {
            TextStyle record = new TextStyle();
            record.setStartTime(time);
            record.setEndTime(timeInSeconds);
            record.setWidth(13);
            // Walks back from the newest record to the first one that is earlier and inserts after
            // it, so the list stays sorted. For example, times [100, 200, 300] and a new 250: 300
            // is not earlier, 200 is, so 250 goes at index 2. If no record is earlier, the new one
            // goes first.
            int temp = todayRecords.size() - 1;
            while ( temp >= 0 ) {
                if ( time > ((TextStyle)todayRecords.get(temp)).getStartTime() ) {
                    todayRecords.add(temp + 1, record);
                    break;
                } else {
                    --temp;
                }
            }
            if ( temp < 0 ) {
                todayRecords.add(0, record);
            }
            ++todaySmokeCount;
        } else {
            // 如果刚刚使用过自动补齐，只能重新读取了。
            loadTodayRecords();
        }

        SmokeQtyDao dao = new SmokeQtyDao(context);
        String date = AppUtils.formatDateTime(false, null);
        TimedValue value = dao.findSmokeQty(date);
        // With no row for today, a new one is created with a count of 1. Otherwise the count goes
        // up only when this record is later than the stored timestamp.
        if ( value == null ) {
            dao.upsertSmokeQty(date, 1, 0);
        } else {
            if ( time > value.getTimestamp() ) {
                dao.updateSmokeQty(date, value.getSequence() + 1);
            }
        }

        if ( animate ) {
            // The counter shrinks from 130% to normal size, pivoting at the horizontal centre and
            // 70% down. It starts after a 200 ms delay and lasts 300 ms.
            ScaleAnimation animation = new ScaleAnimation(1.3f, 1.0f, 1.3f, 1.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.7f);
            animation.setDuration(300);
            animation.setStartOffset(200);
            countView.setAnimation(animation);
        }
        refreshCounts();

        // Runs after the count changes, because the next planned slot is looked up by
        // todaySmokeCount.
        updatePlanText(this.smokeIntervalSeconds);
    }

    /**
     * Branches on the clicked view's id. Several ids lead to the same screen, and ids without a
     * branch do nothing.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if ( view.getId() == 2131296592 ) {
                // The popup view and its window are created once, on the first tap, and reused
                // afterwards. Each tap only resets the picker to the current hour and minute.
                if ( addSmokePopupView == null ) {
                    addSmokePopupView = new KongyanAddSmokePopupView(context);
                    addSmokePopupView.setOnPopupAddSmokeListener(new KongyanAddSmokePopupView.AddSmokeListener() {
                        @Override
                        public void onConfirm(int hour, int minute, int second) {
                            if (addSmokePopup != null) {
                                addSmokePopup.dismiss();
                            }
                            // Uses today's date with the chosen hour, minute and second. The
                            // milliseconds stay those of the current moment.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.HOUR_OF_DAY, hour);
                            cal.set(Calendar.MINUTE, minute);
                            cal.set(Calendar.SECOND, second);
                            recordSmoke(cal.getTimeInMillis(), hour * 3600 + minute * 60 + second, false);
                        }

                        @Override
                        public void onCancel() {
                            if (addSmokePopup != null) {
                                addSmokePopup.dismiss();
                            }
                        }
                    });
                }

                Calendar cal = Calendar.getInstance();
                addSmokePopupView.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                if (addSmokePopup == null) {
                    // -1 is MATCH_PARENT in both directions, so the popup covers the screen. Being
                    // focusable and outside-touchable lets a touch outside it or the back key
                    // dismiss it.
                    addSmokePopup = new PopupWindow(addSmokePopupView, -1, -1);
                    addSmokePopup.setFocusable(true);
                    addSmokePopup.setOutsideTouchable(true);
                    addSmokePopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity,
                            2131100529)));
                } else {
                    addSmokePopup.setContentView(addSmokePopupView);
                }

                addSmokePopup.showAtLocation(countView, Gravity.CENTER, 0, 0);
            } else if ( view.getId() == 2131296948 ) {
                // Users with a contact in their profile go straight to their info screen. Others
                // go to login with the gotomyinfo extra set.
                if ( AppUtils.hasAnyContact(app.getProfile()) ) {
                    Intent intent = new Intent();
                    intent.setClass(context, MyInfoActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("gotomyinfo", true);
                    intent.setClass(context, LoginPage.class);
                    context.startActivity(intent);
                }
            } else if ( view.getId() == 2131297684 ) {
                Intent intent = new Intent();
                intent.setClass(activity, LevelDescActivity.class);
                activity.startActivity(intent);
            } else if ( view.getId() == 2131296546 ||
                view.getId() == 2131296967 ||
                    view.getId() == 2131297693 ) {
                Intent intent = new Intent();
                intent.setClass(activity, KongyanPlanActivity.class);
                activity.startActivity(intent);
            } else if ( view.getId() == 2131297789 ) {
                // The flag is flipped before the animation, so refreshCounts at the animation's
                // midpoint draws the other side.
                showingRemaining = !showingRemaining;
                flipCountCard();
            } else if ( view.getId() == 2131296981 ||
                    view.getId() == 2131297755 ) {
                Intent intent = new Intent();
                intent.setClass(activity, UpdateTodayPlanSmokeActivity.class);
                // The plan list is passed as Serializable, so the list object must actually be
                // serializable for this cast and the extra to work.
                intent.putExtra("smokingPlanList", (Serializable)planList);
                fragment.startActivityForResult(intent, planRequestCode);
            } else if ( view.getId() == 2131297788 ) {
                Intent intent = new Intent();
                intent.putExtra("viewType", 2);
                intent.setClass(context, TimelineListActivity.class);
                context.startActivity(intent);
            } else if ( view.getId() == 2131296958 ||
                    view.getId() == 2131297680 ||
                    view.getId() == 2131297679 ) {
                Intent intent = new Intent();
                intent.setClass(activity, UpdateSmokeInfoActivity.class);
                fragment.startActivityForResult(intent, smokeInfoRequestCode);
            }
        }
    };

    private OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if ( listener != null ) {
                listener.onLongPress();
            }
            return false;
        }
    };

    /**
     * Rotates the card to edge-on (0 to 90 degrees), swaps its contents through refreshCounts
     * while it is invisible, then rotates from -90 back to 0. flipping blocks a new flip only
     * until the second half starts.
     */
    private void flipCountCard() {
        if ( flipping ) {
            return;
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(flipCardView, "rotationY",
                0.f, 90.f).setDuration(300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                refreshCounts();
                ObjectAnimator animator = ObjectAnimator.ofFloat(flipCardView, "rotationY",
                        -90.f, 0.f).setDuration(300);
                animator.start();
                flipping = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
        flipping = true;
    }

    /**
     * With no plan in need of refill, shows how far the next planned slot,
     * planList[todaySmokeCount], is from smokeIntervalSeconds, and passes that gap to
     * scheduleSmokeAlarm. The refill case swaps which views are visible and schedules with a gap
     * of 0.
     */
    private void updatePlanText(int smokeIntervalSeconds) {
        int diff = 0;
        boolean missed = false;
        boolean needRefill = ReminderScheduler.needsRefill(app.getPlan());
        if ( needRefill ) {
            findViewById(2131296546).setVisibility(View.VISIBLE);
            planLabelView.setVisibility(View.GONE);
            planCountView.setVisibility(View.GONE);
            planUnitView.setVisibility(View.GONE);
            findViewById(2131296981).setVisibility(View.GONE);
        } else {
            findViewById(2131296546).setVisibility(View.GONE);
            planLabelView.setVisibility(View.VISIBLE);
            planCountView.setVisibility(View.VISIBLE);
            planUnitView.setVisibility(View.VISIBLE);
            findViewById(2131296981).setVisibility(View.VISIBLE);

            String unit = null;
            if ( planList.size() > todaySmokeCount ) {
                // Example: the slot is at 30000 s and the interval is 40000 s. diff is -10000, so
                // missed is true and absDiff is 10000. Since that is at least 7200, it shows 2
                // hours after integer division. A slot at 36000 s with an interval of 30000 s
                // gives 6000, shown as 100 minutes, not missed.
                missed = ((SmokeRecord)planList.get(todaySmokeCount)).getSmokeDaySeconds() < smokeIntervalSeconds;
                diff = ((SmokeRecord)planList.get(todaySmokeCount)).getSmokeDaySeconds() - smokeIntervalSeconds;
                int absDiff = Math.abs(diff);
                int count;
                if ( absDiff >= 7200 ) {
                    unit = missed ? context.getString(2131886885) :
                            context.getString(2131886886);
                    count = absDiff / 3600;
                } else {
                    unit = missed ? context.getString(2131886895) :
                            context.getString(2131886896);
                    count = absDiff / 60;
                }
                planCountView.setText(String.valueOf(count));
                planUnitView.setText(unit);
            } else {
                diff = 0;
                planCountView.setText(2131886945);
                planUnitView.setText("");
            }

            if ( missed ) {
                planCountView.setTextColor(ContextCompat.getColor(context, 2131100582));
                planUnitView.setTextColor(ContextCompat.getColor(context, 2131100582));
            } else {
                planCountView.setTextColor(ContextCompat.getColor(context, 2131099658));
                planUnitView.setTextColor(ContextCompat.getColor(context, 2131099658));
            }

            titleView.setText(2131887434);
            timeUnitView.setText(2131886976);
            countValueView.setText(String.valueOf(planList.size()));
            findViewById(2131296967).setVisibility(View.VISIBLE);
            // Anchors the title after another view and sets its right margin to 10 dp.
            // refreshCounts undoes this in the refill case, so the two methods must stay in step.
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams)titleView.getLayoutParams();
            layoutParams.startToEnd = 2131296357;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = AppUtils.dpToPx(context, 10);
            titleView.setLayoutParams(layoutParams);
        }

        // 设置新的闹钟，不管以前的计划是否有变化
        scheduleSmokeAlarm(diff);
    }

    /**
     * Always cancels alarm 1 first. It reschedules only when the gap is over two minutes and an
     * active alarm 1 exists, setting it diffSeconds from now. A zero or negative gap leaves no
     * alarm.
     */
    private void scheduleSmokeAlarm(int diffSeconds) {
        // 取消已有闹钟，然后重新设置
        AlarmScheduler.cancelAlarm(activity, 1);
        if (diffSeconds > 120 && AlarmScheduler.loadFirstActiveAlarm(context, 1) != null) {
            long dueTime = System.currentTimeMillis() + diffSeconds * 1000;
            AlarmScheduler.scheduleAlarm(context, 1, dueTime);
        }
    }

    /**
     * Entry point after init. The order matters: loadTodayRecords must fill the lists and counts
     * before refreshCounts and updatePlanText read them.
     */
    public void setData(int smokeIntervalSeconds, String avatarPath) {
        this.smokeIntervalSeconds = smokeIntervalSeconds;
        loadHeader();
        setAvatar(avatarPath);
        loadTodayRecords();
        refreshCounts();
        updatePlanText(smokeIntervalSeconds);

        // The view that opens the smoke-info editor is hidden only when both profile values are
        // positive. They are the same two values refreshCounts needs to compute the amount.
        if ( app.getProfile().getAverage() > 0 && app.getProfile().getSampleSize() > 0 ) {
            findViewById(2131296958).setVisibility(View.GONE);
        } else {
            findViewById(2131296958).setVisibility(View.VISIBLE);
        }
    }

    public void setAvatar(String avatarPath) {
        // Skips reloading when an avatar was already handled and the new path is the same, or both
        // are empty. The first call always goes through, because avatarPath starts as null.
        if ( this.avatarPath != null && ((TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(this.avatarPath)) ||
                (avatarPath != null && avatarPath.equals(this.avatarPath))) ) {
            return;
        }

        this.avatarPath = avatarPath;
        if ( !TextUtils.isEmpty(avatarPath) ) {
            String path = FileUtils.getFilePath(context, 0, avatarPath);
            // A missing or empty file hides the avatar the same way as an empty path does.
            if (FileUtils.isNonEmptyFile(path)) {
                avatarView.setVisibility(View.VISIBLE);
                avatarView.setImageBitmap(ImageUtils.loadBitmap(path, false));
                return;
            }
        }

        avatarView.setVisibility(View.GONE);
    }

    public int getButtonSmokeTop() {
        // The top is relative to the button's parent and is 0 until layout has run.
        return findViewById(2131296592).getTop();
    }

    public String getShareContent() {
        return context.getString(2131887439);
    }

    /**
     * Redraws the count card, the time since the last record and the money figure from
     * todayRecords, todaySmokeCount, showingRemaining and the plan state. It does not reload any
     * data.
     */
    public void refreshCounts() {
        int count;
        if ( showingRemaining ) {
            flipCardView.setText(2131887443);
            count = todayRecords.size();
        } else {
            flipCardView.setText(2131887444);
            count = todaySmokeCount;
        }

        // Pads single digits to two characters, so 7 shows as "07". Zero shows as "0".
        if ( count > 0 && count < 10 ) {
            countView.setText("0" + count);
        } else {
            countView.setText(String.valueOf(count));
        }

        // -1 表示今天还没有记录
        int cnt = -1;
        String unit = null;
        long currentTime;
        if ( todayRecords != null && todayRecords.size() > 0 ) {
            currentTime = System.currentTimeMillis();
            // Elapsed time since the newest record, as whole hours from 2 hours up, otherwise
            // whole minutes. 150 minutes shows as 2 hours and 119 minutes stays as 119.
            long diff = currentTime - ((TextStyle)todayRecords.get(todayRecords.size() - 1))
                    .getStartTime();
            if ( diff >= 7200000L ) {
                cnt = (int)(diff / 3600000L);
                unit = context.getString(2131886884);
            } else {
                cnt = (int)(diff / 60000L);
                unit = context.getString(2131886894);
            }
        }

        if ( ReminderScheduler.needsRefill(app.getPlan()) ) {
            lastSmokeTextView.setVisibility(View.GONE);
            ConstraintLayout.LayoutParams layoutParams =
                    (ConstraintLayout.LayoutParams)titleView.getLayoutParams();
            // -1 clears the startToEnd anchor, so the title is placed by a fixed 130 dp left
            // margin instead. This is the opposite of the layout set in updatePlanText.
            layoutParams.startToEnd = -1;
            layoutParams.leftMargin = AppUtils.dpToPx(context, 130);
            layoutParams.rightMargin = 0;
            titleView.setLayoutParams(layoutParams);
            titleView.setText(2131887429);

            if ( cnt >= 0 ) {
                countValueView.setText(String.valueOf(cnt));
                timeUnitView.setText(unit);
            } else {
                countValueView.setText(2131886945);
                timeUnitView.setText("");
            }

            findViewById(2131296967).setVisibility(View.GONE);
        } else {
            if (cnt >= 0) {
                lastSmokeTextView.setVisibility(View.VISIBLE);
                lastSmokeTextView.setText(String.format(context.getString(2131887430), cnt, unit));
            } else {
                lastSmokeTextView.setVisibility(View.GONE);
            }
        }

        amountUnitView.setText(2131886978);
        if ( ReminderScheduler.needsRefill(app.getPlan()) ) {
            if (showingRemaining) {
                actionLabel.setText(2131887440);
            } else {
                actionLabel.setText(2131887441);
            }
        } else {
            if ( showingRemaining ) {
                actionLabel.setText(2131887437);
            } else {
                actionLabel.setText(2131887438);
            }
        }

        // The money figure is a record count times average / 20. For example, 5 records with an
        // average of 30 give 7.50. It stays 0 unless both profile values are positive.
        float price = 0;
        if ( app.getProfile().getSampleSize() > 0 && app.getProfile().getAverage() > 0 ) {
            if ( ReminderScheduler.needsRefill(app.getPlan()) ) {
                if ( showingRemaining ) {
                    price = (float)todayRecords.size() * app.getProfile().getAverage() / 20;
                } else {
                    price = (float)todaySmokeCount * app.getProfile().getAverage() / 20;
                }
            } else {
                if ( showingRemaining ) {
                    price = (app.getProfile().getSampleSize() - todayRecords.size()) *
                            app.getProfile().getAverage() / 20;
                } else {
                    // 按照计划时间表计算是否超标，而不是日配额，而且计算剩余烟数也按照这个。
                    List planTimes = ReminderScheduler.buildSlots(app.getProfile().getSampleSize(),
                            app.getSettings().getDescription(), app.getSettings().getLabel());
                    int sec = AppUtils.getSecondOfDay(0);
                    int planSmokeCount;
                    // Counts the plan slots whose second of day is not later than now, assuming
                    // the slots are ascending. With slots at 08:00, 12:00 and 18:00 and the time
                    // at 13:00, 18:00 is skipped and the loop stops at 2.
                    for ( planSmokeCount = planTimes.size(); planSmokeCount > 0; --planSmokeCount ) {
                        if ( ((SmokeRecord)planTimes.get(planSmokeCount - 1)).getSmokeDaySeconds() > sec ) {
                            continue;
                        }
                        break;
                    }
                    // Negative when more have been recorded than planned so far. Then the block
                    // below uses the other text colour.
                    price = (app.getProfile().getAverage() / 20) *
                            (planSmokeCount - todaySmokeCount);
                }
            }
            amountView.setText(new DecimalFormat("0.00").format(price));
        } else {
            amountView.setText("0");
        }

        if ( price < 0 ) {
            amountView.setTextColor(ContextCompat.getColor(context, 2131100585));
            amountUnitView.setTextColor(ContextCompat.getColor(context, 2131100585));
        } else {
            amountView.setTextColor(ContextCompat.getColor(context, 2131099658));
            amountUnitView.setTextColor(ContextCompat.getColor(context, 2131099658));
        }
    }

    /**
     * Only stores the value. The screen changes on the next recordSmoke or setData.
     */
    public void setSmokeInterval(int smokeIntervalSeconds) {
        this.smokeIntervalSeconds = smokeIntervalSeconds;
    }

    /**
     * Rebuilds todayRecords and todaySmokeCount, and, when the plan needs no refill,
     * this.planList. It also resets autoFilled.
     */
    public void loadTodayRecords() {
        long timeNow = System.currentTimeMillis();
        // Last 24 hours of records up to and including now (the upper bound is exclusive), used for
        // the elapsed time and one side of the count card; a cigarette recorded this millisecond counts.
        todayRecords = RecordHelper.queryType21Records(context, timeNow - 24 * 3600 * 1000, timeNow + 1, false);

        // From here timeNow is today's midnight. Only records strictly after it go into the local
        // list, numbered from 1, and this local list shadows the field.
        timeNow = AppUtils.getStartOfDay(timeNow);
        List planList = new ArrayList();
        SmokeRecord planItem;
        int index = 1;
        for ( int i = 0; i < todayRecords.size(); ++i ) {
            TextStyle record = (TextStyle)todayRecords.get(i);
            if ( record.getStartTime() > timeNow ) {
                planItem = new SmokeRecord();
                planItem.setSmokeIndex(index);
                planItem.setSmokeTime(AppUtils.formatTimeOfDay(true, record.getStartTime()));
                planItem.setSmokeDaySeconds(AppUtils.getSecondOfDay(record.getStartTime()));
                planList.add(planItem);
                ++index;
            }
        }

        todaySmokeCount = planList.size();
        autoFilled = false;
        // 如果已经是自由配置了，就不要再读取了
        if ( !ReminderScheduler.needsRefill(app.getPlan()) ) {
            this.planList = new ArrayList();
            SmokePlanTimeDao dao = new SmokePlanTimeDao(context);
            if (app.getSettings().getEncrypt()) {
                // 获取所有的时间，包括以前设置的
                this.planList = dao.listPlanTimes(null);
            } else {
                this.planList = dao.listPlanTimes(AppUtils.formatDateTime(false, null));
            }

            // With no stored plan times, the value from getDurationSeconds is used as the daily
            // count to generate a schedule.
            if (this.planList.size() == 0) {
                // 用日最大值获取列表
                int dailySmokeCount = app.getPlan().getDurationSeconds();
                if (todaySmokeCount < dailySmokeCount && app.getSettings().getDryRun()) {
                    this.autoFilled = true;
                    int remaining = dailySmokeCount - todaySmokeCount;
                    int lastSmokeDaySeconds;
                    // Generated slots start after the last record of today. With none, they start
                    // at the plan's start time if the plan began today, or else at second 0.
                    if (todaySmokeCount == 0) {
                        if (AppUtils.daysSinceMillis(app.getPlan().getStartTime()) == 0) {
                            // 从开始时间开始填时间
                            lastSmokeDaySeconds = AppUtils.getSecondOfDay(app.getPlan().getStartTime());
                        } else {
                            lastSmokeDaySeconds = 0;
                        }
                    } else {
                        lastSmokeDaySeconds = ((SmokeRecord)planList.get(planList.size() - 1)).getSmokeDaySeconds();
                    }

                    List tempList;
                    if (app.getPlan().getDistance() == 1) {
                        tempList = ReminderScheduler.buildIntervalSlots(remaining, lastSmokeDaySeconds,
                                app.getSettings().getDescription(), app.getSettings().getLabel());
                    } else {
                        tempList = ReminderScheduler.buildTimedSlots(app.getPlan().getStartTime(),
                                app.getPlan().getHeartRate(), app.getPlan().getMinHeartRate(), app.getPlan().getMaxHeartRate(),
                                lastSmokeDaySeconds, app.getSettings().getDescription(), app.getSettings().getLabel());
                    }

                    // Recorded items come first. Generated items then get numbers that continue
                    // after them: with 3 recorded and a count of 10, 7 slots are added, numbered 4
                    // to 10. Fewer are added if the builder returns fewer.
                    this.planList.addAll(planList);
                    for (int i = 0; i < remaining && i < tempList.size(); ++i) {
                        planItem = (SmokeRecord) tempList.get(i);
                        planItem.setSmokeIndex(planList.size() + i + 1);
                        this.planList.add(planItem);
                    }
                } else if (app.getPlan().getDistance() == 1) {
                    this.planList = ReminderScheduler.buildSlots(dailySmokeCount, app.getSettings().getDescription(),
                            app.getSettings().getLabel());
                } else {
                    this.planList = ReminderScheduler.buildBonusSlots(app.getPlan().getStartTime(), app.getPlan().getHeartRate(),
                            app.getPlan().getMinHeartRate(), app.getPlan().getMaxHeartRate(), app.getSettings().getDescription(),
                            app.getSettings().getLabel());
                }
            }
        }
    }

    public void loadHeader() {
        RoundedImageView iv = (RoundedImageView)this.findViewById(2131296948);
        TextView textView = (TextView)this.findViewById(2131297865);
        // The file name comes from the profile's category value. Without a non-empty file, the
        // default image resource is used.
        String profileImagePath = FileUtils.getNonEmptyFilePath(context, 0, app.getProfile().getCategory());
        if (!TextUtils.isEmpty(profileImagePath)) {
            Bitmap userImg = BitmapFactory.decodeFile(profileImagePath);
            iv.setImageBitmap(userImg);
        } else {
            iv.setImageResource(2131689868);
        }

        String name = app.getProfile().getName();
        textView.setText(name);
    }

    /**
     * Must be called before setData or any click. app is the application context cast to Declare
     * and is read by almost every method.
     */
    public void init(Activity activity, Fragment fragment, int planRequestCode, int smokeInfoRequestCode,
                     int extraRequestCode) {
        this.activity = activity;
        this.fragment = fragment;
        this.app = (Declare)activity.getApplicationContext();
        this.planRequestCode = planRequestCode;
        this.smokeInfoRequestCode = smokeInfoRequestCode;
        this.extraRequestCode = extraRequestCode;
    }

    public void setKongyanCDListener(KongyanCDListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react to a long press anywhere on this view, other than the add
     * button, which handles its own. Returning false lets the event carry on.
     */
    public interface KongyanCDListener {
        void onLongPress();
    }
}
