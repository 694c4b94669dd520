/*
 * Lets the user edit one day's list of planned times as markers on a tall vertical timeline inside
 * a scroll view, where each marker's vertical position maps to a second of the day. planList comes
 * from the intent extra "smokingPlanList", and each marker's tag is its index in that list;
 * finishDrag keeps the tags in step when an entry is removed. A touch goes from
 * cigaretteTouchListener (ACTION_DOWN on a marker's button or on deleteButton) to startDrag. While
 * dragImage is visible, containerTouchListener on the scroll view then sends moves to updateDrag
 * and the release to finishDrag. timeToY and yToSeconds convert between seconds and pixels through
 * pixelsPerSecond and startOffset, which onCreate sets before it builds any marker. The title
 * bar's right action saves the list through SmokePlanTimeDao and returns RESULT_OK.
 */
package com.sollelia.activitys.training.smokeplan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import util.AlarmScheduler;
import util.AppUtils;
import util.ReminderScheduler;
import util.EventLogger;

import app.db.SmokePlanTimeDao;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivity;
import com.sollelia.activitys.training.smokeplan.view.ButtonView;
import com.sollelia.activitys.training.smokeplan.view.CigaretteView;
import com.sollelia.activitys.training.smokeplan.view.TimelineView;
import com.sollelia.activitys.training.smokeplan.view.TitleBarView;
import com.sollelia.model.SmokeRecord;

import java.util.List;

public class UpdateTodayPlanSmokeActivity extends baseActivity implements View.OnClickListener {
    Handler handler;
    TitleBarView titleBar;
    ScrollView scrollView;
    RelativeLayout cigaretteContainer;
    LinearLayout controlPanel;
    TextView countView;
    ButtonView generateButton;
    ButtonView deleteButton;
    CheckBox reminderCheckBox;
    ImageView dragImage;
    /**
     * Holds SmokeRecord entries; the tag of each CigaretteView in cigaretteContainer is its index
     * here.
     */
    List planList;
    /**
     * Bounds for a marker's topMargin, set in onCreate, that center it on 00:00:00 and 23:59:59;
     * moveCigaretteTo clamps to them.
     */
    private float maxTopMargin;
    private float minTopMargin;
    private float pixelsPerSecond;
    /**
     * The marker being dragged, or null when no drag is running.
     */
    private CigaretteView draggedView;
    private int cigaretteHeight;
    /**
     * Stays 0 until the runnable posted in onCreate measures the top inset; it is added to touch y
     * because the scroll view is padded by the same amount.
     */
    private int statusBarHeight = 0;
    private int trackHeight;
    private Runnable autoScrollTask;
    /**
     * Seconds of empty track kept before midnight and after the end of the day, so the first and
     * last times do not sit on the very edges of the track.
     */
    private int startOffset = 3600;
    private View.OnTouchListener containerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only steps in while a drag is showing; otherwise it returns false so the scroll view
            // scrolls as usual.
            if (dragImage.getVisibility() == View.VISIBLE) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        updateDrag(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        finishDrag();
                        break;
                }
                // Consuming the event keeps the ScrollView from scrolling under the finger during
                // a drag.
                return true;
            }
            return false;
        }
    };
    private View.OnTouchListener cigaretteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (dragImage.getVisibility() != View.VISIBLE) {
                    // Turns the touch into drag coordinates: the view's window position plus the
                    // offset inside the view, minus the visible frame top, plus the padding added
                    // for the status bar.
                    Rect outRect = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    float x = location[0] + event.getX();
                    float y = location[1] + event.getY() - outRect.top + statusBarHeight;
                    // Pressing deleteButton starts a drag of a brand-new entry; this branch does
                    // not consume the event, so the button still receives it.
                    if (view == deleteButton) {
                        startDrag(true, x, y);
                    } else {
                        // The listener is attached to each CigaretteView's inner button, so the
                        // marker itself is the button's parent.
                        draggedView = (CigaretteView) view.getParent();
                        startDrag(false, x, y);
                        return true;
                    }
                }
            }
            return false;
        }
    };

    /**
     * Ends any drag: it hides the drag image, sets the title bar back to status 1, refreshes the
     * count from the list size and shows the control panel again.
     */
    private void resetDragState() {
        draggedView = null;
        dragImage.setVisibility(View.GONE);
        titleBar.setStatus(1);
        countView.setText(String.valueOf(planList.size()));
        controlPanel.setVisibility(View.VISIBLE);
    }

    /**
     * 完成 drag
     */
    private void finishDrag() {
        // With no active drag, only the reset runs.
        if (dragImage.getVisibility() == View.VISIBLE && draggedView != null) {
            // updateDrag sets status 3 while the finger is over the right half of the title bar,
            // so releasing there removes the entry.
            if (titleBar.getStatus() == 3) {
                // Unboxing to int makes this List.remove(int), which removes by index; passing the
                // Integer tag would call remove(Object) instead.
                planList.remove(Integer.valueOf((Integer) draggedView.getTag()).intValue());
                cigaretteContainer.removeView(draggedView);

                // tag大於被刪除tag的都減1
                int intTag = (Integer) draggedView.getTag();
                for (int i = 0; i < cigaretteContainer.getChildCount(); i++) {
                    View child = cigaretteContainer.getChildAt(i);
                    // Compares exact class names, so only CigaretteView children are renumbered.
                    if (child.getClass().getName().equals(CigaretteView.class.getName())) {
                        if ((Integer) child.getTag() > intTag) {
                            child.setTag((Integer) child.getTag() - 1);
                        }
                    }
                }

                resetDragState();
            } else {
                // 抬手要return tag，再用tag對照planList
                SmokeRecord mSmokingPlanTB = (SmokeRecord) planList.get((Integer) draggedView.getTag());
                mSmokingPlanTB.setSmokeTime(draggedView.getCigaretteTime());
                mSmokingPlanTB.setSmokeDaySeconds(draggedView.getCigaretteSecond());

                // Offsets from the drag image's current spot to the marker's resting place on
                // screen: the container's left margin, and the marker's topMargin minus the scroll
                // position.
                int mLeft = ((RelativeLayout.LayoutParams) cigaretteContainer.getLayoutParams()).leftMargin
                        - dragImage.getLeft();
                int mTop = ((RelativeLayout.LayoutParams) draggedView.getLayoutParams()).topMargin
                        - scrollView.getScrollY() - dragImage.getTop();

                TranslateAnimation animation = new TranslateAnimation(0, mLeft, 0, mTop);
                animation.setDuration(150);
                // Fill-after holds the image at the end position until clearAnimation runs in the
                // listener.
                animation.setFillAfter(true);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            // Status 2 is the resting state that reloadCigarettes also gives to
                            // markers.
                            draggedView.setCigaretteStatus(2);
                        } catch (Exception e) {
                        }
                        dragImage.clearAnimation();
                        resetDragState();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                dragImage.startAnimation(animation);
            }
        } else {
            resetDragState();
        }
    }

    /**
     * 移動 drag view
     */
    private void updateDrag(float x, float y) {
        // Ignores moves unless a drag is active.
        if (dragImage.getVisibility() == View.VISIBLE && draggedView != null) {
            moveCigaretteTo(draggedView, x, y);
            // Status 3 is chosen only when y is within the title bar's height and x is in its
            // right half; finishDrag reads this status to decide on removal.
            if (y > titleBar.getHeight() || x < titleBar.getWidth() / 2) {
                titleBar.setStatus(2);
            } else {
                titleBar.setStatus(3);
            }
        }
    }

    /**
     * 開始 drag
     */
    private void startDrag(boolean isNew, float x, float y) {
        // A new entry is appended at 0 seconds ("00:00:00") and tagged with the last index, so
        // tags and list stay aligned.
        if (isNew) {
            SmokeRecord mSmokePlanTB = new SmokeRecord();
            mSmokePlanTB.setSmokeDaySeconds(0);
            mSmokePlanTB.setSmokeTime("00:00:00");
            planList.add(mSmokePlanTB);
            draggedView = createCigaretteView(mSmokePlanTB.getSmokeTime(), mSmokePlanTB.getSmokeDaySeconds());
            draggedView.setCigaretteStatus(3);
            draggedView.setTag(planList.size() - 1);
            cigaretteContainer.addView(draggedView);
        } else {
            // An existing drag needs the marker that cigaretteTouchListener stored.
            if (draggedView == null) {
                return;
            }
            draggedView.setCigaretteStatus(3);
        }
        // Places the marker under the finger at once; making dragImage visible is what lets
        // containerTouchListener take over.
        moveCigaretteTo(draggedView, x, y);
        controlPanel.setVisibility(View.INVISIBLE);
        titleBar.setStatus(2);
        dragImage.setVisibility(View.VISIBLE);
    }

    /**
     * 返回時間所對應的y值
     */
    private float timeToY(int seconds) {
        // Example: with trackHeight 9360 px, pixelsPerSecond is 9360 / 93600 = 0.1, so 12:00
        // (43200 s) gives 0.1 × 46800 = 4680; results are clamped to the range 0 to trackHeight.
        float y_length = pixelsPerSecond * (startOffset + seconds);
        if (y_length >= trackHeight) {
            return trackHeight;
        } else if (y_length < 0) {
            return 0;
        }
        return y_length;
    }

    /**
     * 生成 cigaretteView
     */
    private CigaretteView createCigaretteView(String time, int seconds) {
        CigaretteView cigaretteView = new CigaretteView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, cigaretteHeight);
        // Centers the marker on its time, then keeps it wholly inside the track.
        params.topMargin = (int) timeToY(seconds) - cigaretteHeight / 2;
        if (params.topMargin > trackHeight - cigaretteHeight) {
            params.topMargin = trackHeight - cigaretteHeight;
        } else if (params.topMargin < 0) {
            params.topMargin = 0;
        }
        cigaretteView.setLayoutParams(params);
        cigaretteView.setCigaretteImageHeight(cigaretteHeight);
        cigaretteView.updateCigaretteTime(seconds, time);
        cigaretteView.button.setOnTouchListener(cigaretteTouchListener);
        return cigaretteView;
    }

    /**
     * loadPlans
     */
    private void reloadCigarettes() {
        // Rebuilds every marker from planList, so tags are reset to list indices 0 to size − 1.
        if (cigaretteContainer.getChildCount() > 0) {
            cigaretteContainer.removeAllViews();
        }
        for (int i = 0; i < planList.size(); i++) {
            CigaretteView cigaretteView = createCigaretteView(((SmokeRecord) planList.get(i)).getSmokeTime(),
                    ((SmokeRecord) planList.get(i)).getSmokeDaySeconds());
            cigaretteView.setCigaretteStatus(2);
            cigaretteView.setTag(i);
            cigaretteContainer.addView(cigaretteView);
        }
    }

    /**
     * 移動 cigaretteView
     */
    private void moveCigaretteTo(CigaretteView cigaretteView, float x, float y) {
        RelativeLayout.LayoutParams dragImageParams = (RelativeLayout.LayoutParams) dragImage.getLayoutParams();
        // Centers the drag image on the finger, using cigaretteHeight for both axes.
        dragImageParams.topMargin = (int) (y - cigaretteHeight / 2);
        dragImageParams.leftMargin = (int) (x - cigaretteHeight / 2);
        dragImage.setLayoutParams(dragImageParams);
        RelativeLayout.LayoutParams cigaretteViewParams = (RelativeLayout.LayoutParams) cigaretteView.getLayoutParams();
        // Adds scrollY to change the screen y into a position inside the scrolled container.
        cigaretteViewParams.topMargin = dragImageParams.topMargin + scrollView.getScrollY();
        int seconds = 0;
        String formatTime = null;
        // Clamped at the top, the time is 00:00:00 with 0 seconds; clamped at the bottom, it is
        // 23:59:00, which is 86340 seconds.
        if (cigaretteViewParams.topMargin <= minTopMargin) {
            cigaretteViewParams.topMargin = (int) minTopMargin;
            formatTime = "00:00:00";
        } else if (cigaretteViewParams.topMargin >= maxTopMargin) {
            cigaretteViewParams.topMargin = (int) maxTopMargin;
            seconds = 24 * 60 * 60 - 60;
            formatTime = "23:59:00";
        } else {
            // Otherwise the marker's center becomes seconds, rounded down to a whole minute.
            // Example at 0.1 px/s with a 40 px marker: topMargin 4660 → center 4680 → 46800 − 3600
            // = 43200 → 12:00:00.
            seconds = yToSeconds(cigaretteViewParams.topMargin + cigaretteHeight / 2);
            seconds -= seconds % 60;
            formatTime = AppUtils.formatDuration(true, seconds);
        }
        cigaretteView.setLayoutParams(cigaretteViewParams);
        cigaretteView.updateCigaretteTime(seconds, formatTime);
        // The title shows only the first five characters of the time (HH:MM).
        titleBar.setCigaretteTime(cigaretteView.getCigaretteTime().substring(0, 5));
    }

    /**
     * 返回y所對應的秒數
     */
    private int yToSeconds(float y_length) {
        // Inverse of timeToY, without clamping; the cast truncates toward zero.
        return (int) (y_length / pixelsPerSecond) - startOffset;
    }

    @Override
    public void onClick(View v) {
        if (v == generateButton) {
            String inputText = countView.getText().toString();

            // Only a positive parsed count regenerates the plan; any other result leaves the list
            // as it is.
            int inputCount = AppUtils.parseClampedInt(inputText, 99, 0, 0);

            if (inputCount > 0) {
                // Replaces the whole list with generated slots built from the same two user
                // settings the timeline range uses; reloadCigarettes then rebuilds the markers and
                // their tags.
                planList = ReminderScheduler.buildSlots(inputCount, app.getUserSettings().getDescription(),
                        app.getUserSettings().getLabel());
                countView.setText(String.valueOf(planList.size()));
                reloadCigarettes();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smk_training_update_today_plan);

        cigaretteContainer = (RelativeLayout) findViewById(R.id.training_smokepattern_cigaretteContainer);
        titleBar = (TitleBarView) findViewById(R.id.training_smokepattern_titleBar);
        scrollView = (ScrollView) findViewById(R.id.training_smokepattern_scrollView);
        controlPanel = (LinearLayout) findViewById(R.id.training_smokepattern_bottomBar);
        countView = (TextView) findViewById(R.id.training_smokepattern_count);
        generateButton = (ButtonView) findViewById(R.id.training_smokepattern_generateButton);
        deleteButton = (ButtonView) findViewById(R.id.training_smokepattern_deleteButton);
        reminderCheckBox = (CheckBox) findViewById(R.id.training_smokepattern_checkid1);

        countView.setTypeface(AppUtils.getBebasFont(context));

        TimelineView timeline = (TimelineView) findViewById(R.id.training_smokepattern_timeline);
        timeline.setTimeRange(app.getUserSettings().getDescription(), app.getUserSettings().getLabel(),
                startOffset);

        dragImage = (ImageView) findViewById(R.id.training_smokepattern_dragImage);
        scrollView.setOnTouchListener(containerTouchListener);

        // Posted so the inset is read once the window exists; the scroll view and title bar get
        // top padding, and the title bar grows by the same height.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                statusBarHeight = AppUtils.getTopInset(context, getWindow());
                if (statusBarHeight > 0) {
                    scrollView.setPadding(0, statusBarHeight, 0, 0);
                    titleBar.setPadding(0, statusBarHeight, 0, 0);
                    ViewGroup.LayoutParams params = titleBar.getLayoutParams();
                    params.height += statusBarHeight;
                    titleBar.setLayoutParams(params);
                }
            }
        });

        autoScrollTask = new Runnable() {

            @Override
            public void run() {
                // Scrolls so the current time of day sits about two fifths down the visible
                // content height, clamped to the track.
                int topMargin = (int) timeToY(AppUtils.getSecondOfDay(0)) - 2 * contentHeight / 5;
                if (topMargin < 0) {
                    topMargin = 0;
                } else if (topMargin > trackHeight - contentHeight) {
                    topMargin = trackHeight - contentHeight;
                }
                scrollView.scrollTo(0, topMargin);
            }
        };

        titleBar.setTitle(getString(R.string.smk_training_scheduler_title_text));
        // Track of 3000 dp and markers of 40 dp; every pixel-to-time conversion depends on these
        // two values.
        trackHeight = AppUtils.dpToPx(context, 3000);
        cigaretteHeight = AppUtils.dpToPx(context, 40);
        // The track covers 86400 seconds plus startOffset at each end, so 93600 seconds in all.
        pixelsPerSecond = (float) trackHeight / (float) (86400 + startOffset * 2);
        minTopMargin = (float) (startOffset) * pixelsPerSecond - cigaretteHeight / 2;
        maxTopMargin = (float) (startOffset + 86399) * pixelsPerSecond - cigaretteHeight / 2;

        // planList must arrive with the intent, because its size is read on the next line.
        planList = (List) this.getIntent().getSerializableExtra("smokingPlanList");

        countView.setText(String.valueOf(planList.size()));
        reloadCigarettes();

        generateButton.setOnClickListener(this);
        deleteButton.setOnTouchListener(cigaretteTouchListener);

        handler = new Handler();
        // Delayed so the auto-scroll runs after the first layout.
        handler.postDelayed(autoScrollTask, 200);

        titleBar.setOnUpdateTodayPlanSmokeTitlebarListener(new TitleBarView.UpdateTitlebar() {
            @Override
            public void onRightClick() {
                // An empty plan only shows a message, and the screen stays open.
                if (planList.size() == 0) {
                    Toast.makeText(context, R.string.smk_profilestring_msg12, Toast.LENGTH_LONG).show();
                } else {
                    // Stores the count, clears the saved times and inserts the whole list under
                    // the formatted current date and time, then saves the checkbox state before
                    // closing with RESULT_OK.
                    app.getPlanSettings().setDurationSeconds(planList.size());
                    SmokePlanTimeDao tb = new SmokePlanTimeDao(context);
                    tb.clearPlanTimes();
                    tb.insertPlanTimes(AppUtils.formatDateTime(false, null), planList);
                    app.getUserSettings().setEncrypt(reminderCheckBox.isChecked());

                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onLeftClick() {
                finish();
            }
        });

        Switch swbutton = (Switch) findViewById(R.id.startupswitch);
        // The switch shows whether AlarmScheduler finds an active alarm for id 1.
        if (AlarmScheduler.loadFirstActiveAlarm(context, 1) == null) {
            swbutton.setChecked(false);
        } else {
            swbutton.setChecked(true);
        }

        swbutton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // EventLogger.logEvent runs only when the switch is turned on.
                    // saveNotification runs for both states.
                    EventLogger.logEvent(context, 11);
                }
                AlarmScheduler.saveNotification(context, 1, "", isChecked);
            }
        });
        // Restores the checkbox from the setting that onRightClick writes.
        reminderCheckBox.setChecked(app.getUserSettings().getEncrypt());
    }
}
