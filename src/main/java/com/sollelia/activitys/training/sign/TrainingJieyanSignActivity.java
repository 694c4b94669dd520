/*
 * Shows a horizontal strip of day cells running from the session's last signed day (getDistance)
 * up to a day count derived from getEndTime. The user signs one day at a time, and the page also
 * offers a remedy page, a give-up popup and reminder switches. onResume rebuilds the list and the
 * buttons whenever reloadNeeded is set, which happens at creation and when MemberActivity returns
 * 1001. Signing and giving up both change the shared Session and set needsSave, so onPause writes
 * the measurement through PreferenceStore. Every control goes through onClick, and the statistics
 * tabs swap the day list and the statistics view through showStatistics.
 */
package com.sollelia.activitys.training.sign;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import util.AlarmScheduler;
import util.AppUtils;
import util.EventLogger;
import util.PreferenceStore;
import util.RecordHelper;
import util.ReminderScheduler;
import util.TierUtils;

import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.member.MemberActivity;
import com.sollelia.activitys.newrt.NewRtActivity;
import com.sollelia.activitys.training.sign.views.JieyanFailPopupView;
import com.sollelia.activitys.training.sign.views.JieyanSignDayCell;
import com.sollelia.activitys.training.sign.views.JieyanSignStatisticsView;
import com.sollelia.activitys.trainingfail.TrainingFailNewRtActivity;
import com.sollelia.model.Session;
import com.sollelia.model.Setting;
import com.sollelia.model.Size;
import com.yalantis.ucrop.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 训练签到页：日期列表 + 统计面板
public class TrainingJieyanSignActivity extends baseActivityWithTitlebar implements View.OnClickListener {
    /**
     * Enabled only while some day in dayList has state 3. onClick disables it before
     * signMissedDay, so a second tap cannot sign again before the list is updated.
     */
    Button signButton;       // 签到按钮
    Button failButton;       // 破罐子破摔按钮

    /**
     * Maps to settings mode 1 (on) or 0 (off). Mode 1 decides whether signMissedDay and
     * completeRescue log events.
     */
    SwitchCompat remindSwitch;       // 签到模式开关
    /**
     * This switch and the custom-time switch are kept mutually exclusive in onClick. onCreate
     * picks which one to check from the length of the stored alarm value.
     */
    SwitchCompat defaultTimeSwitch;  // 默认提醒开关
    SwitchCompat customTimeSwitch;   // 自定义时间提醒开关
    /**
     * Must hold "HH:mm" text, because onClick parses characters 0–2 as the hour and 3–5 as the
     * minute before opening the time picker.
     */
    TextView timeText;               // 时间选择文字（HH:mm）

    // ─── RecyclerView + 数据 ───
    private RecyclerView dayRecycler;                  // 日期列表（横向）
    /**
     * Reads dayList directly, so every change to the list must be followed by
     * notifyDataSetChanged.
     */
    private TrainingJieyanSignActivity.DayAdapter dayAdapter;
    /**
     * Example: a 1080 px screen where 28dp is 84 px gives (1080 - 84) / 3 = 332 px. This is set in
     * onCreate before the adapter creates any cell.
     */
    private int itemWidth;                             // 每个日期格子的宽度（(屏宽 - 28dp) / 3）

    // ─── 统计面板 ───
    boolean statsShown;  // 统计面板是否正在显示
    /**
     * The first 10 characters of the session deviceId. setupStatsViews compares it with a cutoff
     * date, and the statistics view is bound to it.
     */
    String currentDate;

    // ─── 日历数据 ───
    List dayList;                                     // 日历数据列表
    /**
     * Set by signing and by giving up, then cleared in onPause after the measurement is saved.
     */
    boolean needsSave;  // 数据是否需要持久化

    // ─── 破罐子破摔弹窗 ───
    PopupWindow failPopup;           // 弹窗容器
    /**
     * Created on the first tap of failButton and reused on later taps.
     */
    JieyanFailPopupView failView;    // 弹窗内容


    /**
     * Starts true so that the first onResume builds the day list.
     */
    boolean reloadNeeded = true;  // onResume 时是否需要重新加载

    final int modeOne = 1;
    final int modeTwo = 2;

    // ═══════════════════════════════════════════
    // 核心交互逻辑
    // ═══════════════════════════════════════════

    // ─── 签到操作 ───
    // 为列表中第一个状态为 3 的日期签到
    private void signMissedDay() {
        // -1 means no state-3 day was found, and the method returns early at the check below. Day
        // states used on this page: 0 placeholder, 1 earlier non-member day, 2 "today"
        // placeholder, 3 signable, 4 waiting, 5 signed.
        int signDate = -1;   // 本次签到的日期序号
        int selectedPosition = 0;  // 本次签到在 dayList 中的位置

        // 找到第一个可签到的日期（状态=3）
        for (int i = 0; i < dayList.size(); i++) {
            selection.DayStatus day = (selection.DayStatus) dayList.get(i);
            if (day.getState() == 3) {  // 状态 3=可签到
                signDate = day.getDay();
                day.setState(5);  // 置为已签到（5）
                dayAdapter.notifyDataSetChanged();   // 刷新日历
                selectedPosition = i;
                break;
            }
        }

        if (signDate < 0) return;  // 没有可签到日期，直接返回

        // 标记当前行
        int i = selectedPosition;
        ((selection.DayStatus) dayList.get(i)).setState(5);

        // 📊 签到模式为 1 时记录签到事件
        if (app.getSettings().getMode() == 1) {
            // Event 0 is logged only when settings mode is 1, that is, when the reminder switch is
            // on.
            EventLogger.logEvent(app.getBaseContext(), 0);
        }

        // 从底部向上滑入动画
        Animation animation = new TranslateAnimation(0, 0,
                AppUtils.dpToPx(context, 100), 0);
        // The scroll view slides up from 100dp below its place over 500 ms, easing in and out.
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        findViewById(R.id.scrollView).startAnimation(animation);

        // ─── 更新训练进度 ───
        Session session = app.getSession();
        // advance takes the current step count and calories and returns a Size. Its width becomes
        // the new step count and its height the new calories, and both are written back before the
        // record below is added.
        Size size = TierUtils.advance(session.getStepCount(), session.getCalories());
        session.setStepCount(size.getWidth());       // 更新等级
        session.setCalories(size.getHeight());       // 更新卡路里
        // The sign time is set to now. The signed day number is then stored as distance, which
        // buildDayList uses as its starting point.
        session.setStartTime(System.currentTimeMillis());  // 记录签到时间

        // 记录最后签到的日期序号
        session.setDistance(signDate);

        // 📊 记录签到
        RecordHelper.addRecordType11(context, session.getEndTime(),
                session.getStepCount(), session.getCalories(), signDate, signDate, session.getDeviceId());

        // 满足条件时打开 NewRtActivity
        if (TierUtils.isRefreshDue(session.getStepCount(), session.getCalories(), app.getSettings().getOffset())) {
            // Opens NewRtActivity with groupid 4 only when isRefreshDue holds for the values just
            // written and the settings offset.
            Intent intent = new Intent();
            intent.putExtra("groupid", 4);
            intent.setClass(context, NewRtActivity.class);
            context.startActivity(intent);
        }

        // The session has changed, so onPause will persist the measurement.
        needsSave = true;  // 标记需要保存

        // ─── 签到后依次选中下一个日期 ───
        if (i < dayList.size() - 1 && ((selection.DayStatus) dayList.get(i + 1)).getState() == 4) {
            // 下一个日期待签到，自动选中
            ((selection.DayStatus) dayList.get(i + 1)).setState(3);
            // Example: [10(3), 11(4), 12(4), 13(0)]. Signing makes day 10 state 5, then day 11
            // becomes 3 and the strip scrolls to it. When the next entry is not state 4 (the
            // placeholder is 0), the page closes after 500 ms instead.
            dayAdapter.notifyDataSetChanged();
            scrollToToday(true);  // 平滑滚动到新选中的日期
            // Re-enabled because onClick disabled it before this call and there is now another
            // signable day.
            signButton.setEnabled(true);
        } else {
            // 所有日期都签完了，关闭页面
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 500 ms later, so the slide animation and the list refresh can be seen
                    // before the page closes.
                    finish();
                }
            }, 500);
        }
    }


    // ─── 刷新按钮状态 ───
    private void refreshButtons() {
        // 签到按钮：有可签到日期时才可用
        signButton.setEnabled(false);
        // Starts disabled with the "yet" text and switches to enabled with the "ready" text at the
        // first state-3 day. With no such day it stays disabled.
        signButton.setText(R.string.btn_sign_yet);
        for (int i = 0; i < dayList.size(); i++) {
            selection.DayStatus day = (selection.DayStatus) dayList.get(i);
            if (day.getState() == 3) {  // 有可签到日期
                signButton.setEnabled(true);
                signButton.setText(R.string.btn_sign_ready);
                break;
            }
        }



        // 按会员状态切换显示的布局
        if (app.getMeasurement().getValid()) {
            // A valid measurement selects the member layout, otherwise the non-member layout; only
            // one of the two is ever visible.
            findViewById(R.id.nonMemberLayout).setVisibility(View.GONE);
            findViewById(R.id.memberLayout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.nonMemberLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.memberLayout).setVisibility(View.GONE);
        }

        // 检查能否进阶（决定补救按钮的背景）
        if (ReminderScheduler.canAdvance(app.getSession().getStepCount(),
                app.getSession().getCalories(), app.getSession().getDistance())) {
            // Orange when ReminderScheduler.canAdvance holds for the session's step count,
            // calories and last signed day, grey otherwise.
            findViewById(R.id.remedyLayout).setBackgroundResource(R.drawable.home_full_button_bg_orange);
        } else {
            findViewById(R.id.remedyLayout).setBackgroundResource(R.drawable.home_full_button_bg_grey);
        }

        // Recomputed here because the session can change while another page is open, before this
        // runs from onResume.
        currentDate = app.getSession().getDeviceId().substring(0, 10);
        setupStatsViews();
    }


    // ═══════════════════════════════════════════
    // 数据加载和显示逻辑
    // ═══════════════════════════════════════════

    // ─── 构建日历数据列表（核心） ───
    private void buildDayList() {
        // The same list instance is reused because the adapter reads this field on every bind.
        if (dayList == null) {
            dayList = new ArrayList();
        } else {
            dayList.clear();
        }

        // 计算从训练开始到现在共经过了多少天
        int endDate = (int) (app.getSession().getEndTime() / 86400L);  // 总天数
        // getEndTime is divided by the seconds in a day, so it is taken as seconds from the start:
        // 864000 gives day 10. Entries begin at the day after the last signed one.
        int startDate = app.getSession().getDistance();  // 最后签到的日期序号

        // Nothing new to sign: a single state-2 "today" entry is added, and no entry becomes
        // signable.
        if (startDate + 1 > endDate) {
            // 没有新日期需要显示
            dayList.add(new selection.DayStatus(startDate + 1, 2));  // 添加"今天"占位符
        } else {
            // 为每个未签到的天创建日历条目
            for (int i = startDate + 1; i <= endDate; i++) {
                int day = i;
                // Member example with startDate 7 and endDate 10: 8(3), 9(4), 10(4). Non-member
                // example with the same days: 8(1), 9(1), 10(3). Non-members can therefore sign
                // only the latest day.
                if (app.getMeasurement().getValid()) {
                    // 会员：第一个可签到（3），其余待签到（4）
                    if (i == startDate + 1) {
                        dayList.add(new selection.DayStatus(day, 3));  // 可签到
                    } else {
                        dayList.add(new selection.DayStatus(day, 4));  // 待签到
                    }
                } else {
                    // 非会员：最后一天可签到，之前的天为状态 1
                    if (i < endDate) {
                        dayList.add(new selection.DayStatus(day, 1));
                    } else {
                        dayList.add(new selection.DayStatus(day, 3));  // 可签到
                    }
                }
            }
        }

        // A state-0 entry for the day after endDate always closes the list.
        dayList.add(new selection.DayStatus(endDate + 1, 0));  // 添加"明天"占位符

        // 确保列表至少有3天，方便左右滚动
        if (dayList.size() < 3) {
            // Example: member with startDate 9 and endDate 10 gives [10(3), 11(0)]. Prepending
            // 9(0) makes three cells, enough to fill the screen at one third of the width each.
            dayList.add(0, new selection.DayStatus(startDate, 0));
        }

        // Refreshes the cells before scrolling, so the scroll targets positions that exist.
        dayAdapter.notifyDataSetChanged();  // 刷新 RecyclerView
        // Jumps without animation, because this runs on load rather than after a user action.
        scrollToToday(false);  // 滚动到今天位置
    }


    // ─── 设置统计面板视图 ───
    private void setupStatsViews() {
        // Both tab listeners are registered here, on every refresh.
        TextView statsTabDay = (TextView) this.findViewById(R.id.tv_jieyan_statistics_by_day);
        TextView statsTabRecovery = (TextView) this.findViewById(R.id.tv_jieyan_statistics_recovery);
        statsTabDay.setOnClickListener(this);
        statsTabRecovery.setOnClickListener(this);

        // The recovery tab is shown only when currentDate is non-empty and is not before the fixed
        // cutoff parsed here. Otherwise the tab is made invisible but keeps its space, its
        // separator is removed, and the day view is forced.
        if (!TextUtils.isEmpty(currentDate) && !AppUtils.parseDateShanghai(currentDate).before(AppUtils.parseDate("2019-11-01"))) {
            statsTabRecovery.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_jieyan_statistics_day_recovery_separator).setVisibility(View.VISIBLE);
        } else {
            statsTabRecovery.setVisibility(View.INVISIBLE);
            findViewById(R.id.iv_jieyan_statistics_day_recovery_separator).setVisibility(View.GONE);
            // Switches back to the day view if the statistics were showing. If they were not,
            // showStatistics does nothing.
            showStatistics(false, false);
            return;
        }
    }

    // ─── 滚动日历到可签到位置 ───
    private void scrollToToday(boolean animate) {
        // Only set when the target cell needs to be brought into view.
        boolean shouldScroll = false;
        int targetPosition = 0;

        // 找到第一个可签到(3)或"今天"(2)的位置
        selection.DayStatus day;
        int i = 0;
        loop:
        {
            for (targetPosition = 0; i < dayList.size(); i++) {
                day = (selection.DayStatus) dayList.get(i);
                if (day.getState() == 3 || day.getState() == 2) {
                    targetPosition = i;
                    // Before the first layout there is no visible range, so the list scrolls
                    // straight to the target.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) dayRecycler.getLayoutManager();
                    if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() < 0) {
                        shouldScroll = true;
                    } else {
                        // 目标项可见时不调整
                        if (i >= layoutManager.findFirstVisibleItemPosition() && i <= layoutManager.findLastVisibleItemPosition()) {
                            break loop;
                        }

                        // Aims one cell past the target in the direction of travel, so the target
                        // lands away from the edge. Example: visible 0–2 and target 5 scrolls to
                        // 6. At either end of the list the target itself is used.
                        if (i < layoutManager.findFirstVisibleItemPosition()) {
                            if (i > 0) {
                                targetPosition = i - 1;  // 滚动到前一项
                            }
                        } else if (i < dayAdapter.getItemCount() - 1) {
                            targetPosition = i + 1;  // 滚动到后一项
                        }

                        shouldScroll = true;
                    }
                    break loop;
                }
            }
            // Reached only when no state-3 or state-2 entry exists. shouldScroll stays false, so
            // nothing scrolls.
            targetPosition = 0;
        }

        // 执行滚动
        if (shouldScroll) {
            // Animated after signing, instant after a rebuild.
            if (animate) {
                dayRecycler.smoothScrollToPosition(targetPosition);
            } else {
                dayRecycler.scrollToPosition(targetPosition);
            }
        }
    }

    // ═══════════════════════════════════════════
    // 提醒持久化
    // ═══════════════════════════════════════════

    // ─── 保存提醒设置到通知 ───
    private void saveReminder(int position, boolean isChecked, String time) {
        // The active type-2 alarm is read before saving. This tells a first enable apart from a
        // change, and shows whether an existing alarm must be cancelled.
        Setting jieyanHourSetting = AlarmScheduler.loadFirstActiveAlarm(context, 2);
        if (position == 0) {
            // The default switch (position 0) stores the time with an "s" suffix. onCreate and
            // saveTime treat any value whose length is not 5 as default mode: "08:00s" restores
            // the default switch, "08:00" the custom one.
            time = time + "s";
        }
        AlarmScheduler.saveNotification(context, 2, time, isChecked);
        if (isChecked) {
            // Event 10 is logged only when reminders go from no active alarm to on.
            if (jieyanHourSetting == null) {
                // 📊 纪录开启提醒
                EventLogger.logEvent(context, 10);
            }
        } else if (jieyanHourSetting != null) {
            // 取消现有提醒
            AlarmScheduler.cancelAlarm(context, 2);
        }
    }


    // ─── 保存提醒时间 ───
    private void saveTime(String time) {
        // With no active alarm the time is stored but left disabled. An active value that is not 5
        // characters means default mode is in use, so the new time is saved with "s" and stays in
        // that mode. A different 5-character value is replaced. An equal value is left untouched.
        Setting jieyanHourSetting = AlarmScheduler.loadFirstActiveAlarm(context, 2);
        if (jieyanHourSetting == null) {
            // 首次设置
            AlarmScheduler.saveNotification(context, 2, time, false);
        } else if (TextUtils.isEmpty(jieyanHourSetting.getValue()) || jieyanHourSetting.getValue().length() != 5) {
            // 原值不是 5 位时，以带 "s" 后缀的格式保存
            AlarmScheduler.saveNotification(context, 2, time + "s", true);
        } else if (!jieyanHourSetting.getValue().equals(time)) {
            // 时间改变了
            AlarmScheduler.saveNotification(context, 2, time, true);
        }
    }

    // ═══════════════════════════════════════════
    // 统计面板控制
    // ═══════════════════════════════════════════

    private void showStatistics(boolean show, boolean isInit) {
        // Acts only on a real change of view, or when isInit forces the first setup although
        // statsShown already starts false.
        if (statsShown != show || isInit) {
            statsShown = show;
            JieyanSignStatisticsView statsView = (JieyanSignStatisticsView) this.findViewById(R.id.jieyan_statistics_view);
            TextView statsTabDay = (TextView) this.findViewById(R.id.tv_jieyan_statistics_by_day);
            TextView statsTabRecovery = (TextView) this.findViewById(R.id.tv_jieyan_statistics_recovery);

            if (show) {
                // 切换到统计视图
                this.findViewById(R.id.dayContentLayout).setVisibility(View.INVISIBLE);
                statsView.setVisibility(View.VISIBLE);
                // The statistics view is rebound each time it is shown, so it reflects the latest
                // currentDate.
                statsView.bindData(currentDate);
                // The tab for the current view is disabled and gets the tab background. The other
                // tab stays enabled so it can be tapped to switch.
                statsTabDay.setEnabled(true);
                statsTabDay.setBackgroundResource(0);
                statsTabRecovery.setEnabled(false);
                statsTabRecovery.setBackgroundResource(R.drawable.jieyan_statistics_tab_bg);
            } else {
                // 切换到日历视图
                this.findViewById(R.id.dayContentLayout).setVisibility(View.VISIBLE);
                statsView.setVisibility(View.INVISIBLE);
                statsTabDay.setEnabled(false);
                statsTabDay.setBackgroundResource(R.drawable.jieyan_statistics_tab_bg);
                statsTabRecovery.setEnabled(true);
                statsTabRecovery.setBackgroundResource(0);
            }
        }
    }

    // ═══════════════════════════════════════════
    // 页面回调
    // ═══════════════════════════════════════════

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 is the remedy page. It returns RESULT_OK after making up days, and this page
        // then closes.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();  // 补救完成，关闭页面
        }
        // Request 2 is MemberActivity. Result 1000 closes this page. Result 1001 sets
        // reloadNeeded, and the onResume that follows rebuilds the list and the buttons.
        if (requestCode == 2) {
            if (resultCode == 1000) {
                finish();  // 结果码 1000 时关闭页面
            }
            if (resultCode == 1001) {
                reloadNeeded = true;  // 需要重新加载
            }
        }
    }


    /**
     * Each click matches at most one id. The sign branch returns early; the other branches fall
     * through to the later id checks, which do not match.
     */
    @Override
    public void onClick(View v) {
        // ─── 统计面板 Tab 切换 ───
        if (v.getId() == R.id.tv_jieyan_statistics_by_day) {
            showStatistics(false, false);  // 切换到日历
        } else if (v.getId() == R.id.tv_jieyan_statistics_recovery) {
            // Non-members tapping the statistics tab are sent to MemberActivity instead.
            if (app.getMeasurement().getValid()) {
                showStatistics(true, false);  // 切换到统计
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MemberActivity.class);
                startActivityForResult(intent, 2);  // 提示升级
            }
        }
        // ─── 补救按钮 ───
        else if (v.getId() == R.id.remedyLayout) {
            if (app.getMeasurement().getValid()) {
                // 会员：打开补救页面
                Intent intent = new Intent();
                // Opened with request code 1, which onActivityResult matches to close this page on
                // success.
                intent.setClass(this, TrainingJieyanSignRemedyActivity.class);
                startActivityForResult(intent, 1);
            } else {
                // 非会员：提示升级
                Intent intent = new Intent();
                intent.setClass(this, MemberActivity.class);
                startActivityForResult(intent, 2);
            }
        } else if (v.getId() == R.id.signButton) {
            // 签到按钮：为第一个可签到的日期签到
            signButton.setEnabled(false);
            signMissedDay();
            return;
        }

        // ─── 破罐子破摔按钮 ───
        if (v.getId() == R.id.failButton) {
            // 懒加载：第一次点击时才初始化弹窗视图
            if (failView == null) {
                // The listener closes the popup on both cancel and confirm. Only confirm goes on
                // to completeRescue with the chosen day.
                failView = new JieyanFailPopupView(context);
                failView.setOnPopupJieyanFailListener(new JieyanFailPopupView.FailPopupListener() {
                    @Override
                    public void onCancel() {
                        // 关闭弹窗
                        if (failPopup != null) {
                            failPopup.dismiss();
                        }
                    }

                    @Override
                    public void onConfirm(Calendar day) {
                        // 关闭弹窗，执行破罐子破摔
                        if (failPopup != null) {
                            failPopup.dismiss();
                        }
                        completeRescue(day);
                    }
                });
            }

            // 每次打开弹窗都刷新数据
            failView.setData(app.getSession().getDeviceId());

            // 创建或复用弹窗
            if (failPopup == null) {
                // A full-screen, focusable popup with a background drawable, so touches outside
                // its content dismiss it.
                failPopup = new PopupWindow(failView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                failPopup.setFocusable(true);
                failPopup.setOutsideTouchable(true);  // 点击外部关闭
                failPopup.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.popup_window_background)));
            } else {
                // On later taps the existing popup gets the same content view again, after setData
                // has refreshed it.
                failPopup.setContentView(failView);
            }
            // Centred over the whole window; failButton only supplies the window token.
            failPopup.showAtLocation(failButton, Gravity.CENTER, 0, 0);
        }
        // ─── 提醒时间选择 ───
        else if (v.getId() == R.id.timeText) {
            // 用当前显示的时间初始化时间选择器
            int hour = Integer.parseInt(timeText.getText().toString().substring(0, 2));
            // Example: "07:30" opens the picker at hour 7, minute 30. The final true argument
            // selects 24-hour mode.
            int minute = Integer.parseInt(timeText.getText().toString().substring(3, 5));

            // The picker opens in a light dialog theme.
            TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                    new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Values are zero-padded to two digits: hour 7, minute 5 gives
                            // "07:05", so the text stays 5 characters for the parsing above and
                            // for saveTime.
                            String friendlyTime = (hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay))
                                    + ":" + (minute < 10 ? "0" + minute : String.valueOf(minute));
                            timeText.setText(friendlyTime);
                            saveTime(friendlyTime);  // 保存到通知
                        }
                    }, hour, minute, true);
            timePickerDialog.show();
        }

        // ─── 开关处理（两个提醒开关互斥） ───
        if (v.getId() == R.id.sw_sign_reminder) {
            // 签到模式开关
            if (remindSwitch.isChecked()) {
                // Mode 1 turns on the event logging in signMissedDay and completeRescue.
                app.getSettings().setMode(1);
            } else {
                app.getSettings().setMode(0);
            }
        } else if (v.getId() == R.id.sw_default_time) {
            // 默认提醒开关（与自定义时间互斥）
            if (defaultTimeSwitch.isChecked()) {
                // setChecked does not trigger the click listener, so only the switch that was
                // tapped reaches saveReminder.
                customTimeSwitch.setChecked(false);
            }
            // Position 0 makes saveReminder append "s", which marks the stored value as default
            // mode.
            saveReminder(0, defaultTimeSwitch.isChecked(), timeText.getText().toString());
        } else if (v.getId() == R.id.sw_custom_time) {
            // 自定义时间开关（与默认提醒互斥）
            if (customTimeSwitch.isChecked()) {
                defaultTimeSwitch.setChecked(false);
            }
            saveReminder(1, customTimeSwitch.isChecked(), timeText.getText().toString());
        }

    }

    // ─── 破罐子破摔完成 ───
    // 用户确认日期后，重置训练状态
    private void completeRescue(Calendar day) {
        // 📊 签到模式为 1 时记录事件
        if (app.getSettings().getMode() == 1) {
            // Event 1 is logged only in mode 1.
            EventLogger.logEvent(app.getBaseContext(), 1);
        }

        // 计算所选时间与记录起始日期之间的秒数
        Calendar dayStart = Calendar.getInstance();
        // The start date is parsed from deviceId.
        dayStart.setTime(AppUtils.parseDate(app.getSession().getDeviceId()));
        // The result is seconds, not days. Example: a chosen day 3 days after the start gives
        // 259200, and buildDayList later divides it by 86400 to get day 3.
        long daysAgo = (day.getTimeInMillis() - dayStart.getTimeInMillis()) / 1000L;

        // 更新会话数据
        Session session = app.getSession();

        // Schema version 5 is written to the session before the new end time.
        session.setSchemaVersion(5);
        // buildDayList reads this as the new last day.
        session.setEndTime(daysAgo);
        // 📊 记录纪录（破罐子破摔）
        RecordHelper.addRecordType12(context, daysAgo, session.getStepCount(),
                session.getCalories(), session.getDistance(), session.getDeviceId());

        // Set after the record is added, so the record keeps the step count held before giving up.
        session.setStepCount(200);

        // Schedules are reset after the session has been changed.
        ReminderScheduler.resetSchedules(context);  // 重置日程表

        // 距上次失败时间超过12小时时，打开失败页面
        long lastFailTime = app.getSettings().getFileId();
        // getFileId is compared with the current time in milliseconds. The fail page opens only
        // when more than 12 h (43,200,000 ms) have passed.
        if (System.currentTimeMillis() - lastFailTime > 12 * 3600000L) {
            Intent intent = new Intent();
            intent.putExtra("isjieyan", 0);
            intent.setClass(context, TrainingFailNewRtActivity.class);
            context.startActivity(intent);
        }

        // The app-wide refresh flag is set because the session was reset.
        app.setRefreshFlag(true);  // 标记需要刷新
        needsSave = true;

        // 延迟关闭页面
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Closes the page 400 ms after confirming.
                finish();
            }
        }, 400);
    }


    // ═══════════════════════════════════════════
    // 生命周期回调
    // ═══════════════════════════════════════════

    @Override
    protected void onCreate(Bundle state) {
        // Navigation bar colour style 5 is applied before the layout is set.
        super.onCreate(state);
        super.setNavigationBarColorStyle(5);
        setContentView(R.layout.activity_training_jieyan_sign_new);
        // toolbar is available only after setContentView.
        toolbar.setTitle(R.string.title_jieyan);

        // 获取各个 UI 组件的引用
        signButton = (Button) findViewById(R.id.signButton);
        failButton = (Button) findViewById(R.id.failButton);
        remindSwitch = (SwitchCompat) findViewById(R.id.sw_sign_reminder);
        defaultTimeSwitch = (SwitchCompat) findViewById(R.id.sw_default_time);
        customTimeSwitch = (SwitchCompat) findViewById(R.id.sw_custom_time);
        timeText = (TextView) findViewById(R.id.timeText);

        // 注册点击监听器
        signButton.setOnClickListener(this);
        // Every control routes its clicks to onClick.
        failButton.setOnClickListener(this);
        findViewById(R.id.remedyLayout).setOnClickListener(this);
        remindSwitch.setOnClickListener(this);
        defaultTimeSwitch.setOnClickListener(this);
        customTimeSwitch.setOnClickListener(this);
        timeText.setOnClickListener(this);
        // The recovery tab gets its listener in setupStatsViews, which runs from onResume through
        // refreshButtons.
        findViewById(R.id.tv_jieyan_statistics_by_day).setOnClickListener(this);

        // 禁用默认统计 Tab（选中状态）
        findViewById(R.id.tv_jieyan_statistics_by_day).setEnabled(false);


        // The custom font is applied to the time text.
        timeText.setTypeface(AppUtils.getBebasFont(context));  // 使用自定义字体

        // 记录起始日期（yyyy-MM-dd）
        currentDate = app.getSession().getDeviceId().substring(0, 10);

        // isInit forces the day view, because statsShown starts false and the guard would
        // otherwise skip the setup.
        showStatistics(false, true);  // 显示日历视图
        // Computed before the adapter exists, because onCreateViewHolder sizes every cell with it.
        itemWidth = (screenWidth - AppUtils.dpToPx(context, 28)) / 3;
        // 设置日期列表
        dayRecycler = (RecyclerView) findViewById(R.id.recyclerView);
        // The layout manager is horizontal.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dayRecycler.setLayoutManager(layoutManager);
        // No data is loaded yet; dayList stays null until the first onResume, and getItemCount
        // reports 0 until then.
        dayAdapter = new DayAdapter();
        dayRecycler.setAdapter(dayAdapter);


        // 初始化签到模式开关
        if (app.getSettings().getMode() == 0) {
            // Mode 0 leaves the switch off; any other mode turns it on.
            remindSwitch.setChecked(false);
        } else {
            remindSwitch.setChecked(true);
        }

        // 从保存的通知设置中恢复开关状态
        defaultTimeSwitch.setChecked(false);
        // Both switches start off and are turned on only from a stored, enabled alarm.
        customTimeSwitch.setChecked(false);
        // Loads the first type-2 alarm even when it is disabled, so the last chosen time can still
        // be shown.
        Setting firstJieyanHourSetting = AlarmScheduler.loadFirstAlarm(context, 2);
        if (firstJieyanHourSetting != null) {
            // Only an enabled alarm checks a switch. Exactly 5 characters ("HH:mm") means custom
            // time, anything else means default.
            if (firstJieyanHourSetting.isEnabled()) {
                if (!TextUtils.isEmpty(firstJieyanHourSetting.getValue())
                        && firstJieyanHourSetting.getValue().length() == 5) {
                    customTimeSwitch.setChecked(true);   // 自定义时间（HH:mm）
                } else {
                    defaultTimeSwitch.setChecked(true);  // 默认提醒
                }
            }
            // Example: "21:00s" checks the default switch and shows "21:00". Values shorter than 5
            // characters leave the layout's time text.
            if (!TextUtils.isEmpty(firstJieyanHourSetting.getValue()) && firstJieyanHourSetting.getValue().length() >= 5) {
                timeText.setText(firstJieyanHourSetting.getValue().substring(0, 5));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before saving, so a later pause does not save the same changes again.
        if (needsSave) {
            needsSave = false;
            // 持久化用户数据
            PreferenceStore.saveUser(context, app.getMeasurement());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first, so later resumes keep the current list until onActivityResult asks for a
        // reload.
        if (reloadNeeded) {
            reloadNeeded = false;
            // 刷新数据面板
            buildDayList();
            refreshButtons();
        }
    }


    // ═══════════════════════════════════════════
    // RecyclerView Adapter
    // ═══════════════════════════════════════════

    // 日期列表的 RecyclerView Adapter
    class DayAdapter extends RecyclerView.Adapter {

        // ViewHolder：保存日期格子的视图引用
        class DayViewHolder extends RecyclerView.ViewHolder {
            JieyanSignDayCell cell;  // 自定义日期格子视图

            public DayViewHolder(JieyanSignDayCell cell) {
                super(cell);
                this.cell = cell;
            }
        }

        // 创建 ViewHolder（每个日期格子）
        @Override
        public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell takes a third of the usable width, so three days are visible at once.
            JieyanSignDayCell cell = new JieyanSignDayCell(context);
            cell.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return new DayViewHolder(cell);
        }

        // 绑定数据到 ViewHolder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder is always a DayViewHolder, since onCreateViewHolder is the only place
            // holders are made.
            bindDay((DayViewHolder) holder, position);
        }

        public void bindDay(DayViewHolder holder, int position) {
            // dayList holds DayStatus entries only, so the cast holds for every position.
            selection.DayStatus dayStatus = (selection.DayStatus) dayList.get(position);
            holder.cell.setDaysInfo(dayStatus);
        }

        @Override
        public int getItemCount() {
            // Returns 0 before buildDayList first creates the list.
            return dayList == null ? 0 : dayList.size();
        }
    }
}
