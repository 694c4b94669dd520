/*
 * Shows a scrollable calendar of daily quantities, builds it in batches of six months, and lets
 * the user edit any past or current day through a popup. loadSmokeRecords creates blank month and
 * day entries, fills them from SmokeQtyDao rows, and adds each batch to the front of smokeRecords,
 * which every other method reads in oldest-to-newest order. Tapping a day opens
 * UpdateSmokeQtyPopupView. Confirming calls saveSmokeQty, which updates the in-memory day,
 * redraws, and writes to the DAO. refreshSummary totals the shown month against the profile's
 * sample size, and currentYear and currentMonth record which month it last drew.
 */
package com.sollelia.activitys.training.smokeqty;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.TimedValue;
import com.sollelia.view.calendar.SKCalendarListView;

import com.sollelia.model.CalendarDay;
import com.sollelia.model.DayStyle;
import com.sollelia.model.MonthData;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.db.SmokeQtyDao;

public class UpdateSmokeQtyActivity extends baseActivityWithTitlebar {
    /**
     * Number of months each loadSmokeRecords call creates.
     */
    final int monthsToShow = 6;
    TextView monthTitleView;
    TextView totalQtyView;
    TextView totalCostView;
    TextView totalFeeView;
    /**
     * Both start at 0, which never equals a real month, so the first refreshSummary call always
     * redraws.
     */
    int currentYear;
    int currentMonth;
    SKCalendarListView calendarListView;
    /**
     * Holds MonthData entries ordered from oldest to newest. It is null until the first load, and
     * each later batch is inserted at the front.
     */
    List smokeRecords;
    PopupWindow popupWindow;
    /**
     * Set only when today's existing non-empty value is changed to a positive quantity;
     * isBackAllowed turns it into RESULT_OK.
     */
    boolean dataChanged = false;
    UpdateSmokeQtyPopupView popupView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_update_smoke_qty);
        toolbar.setTitle(R.string.SmokeQty_title);

        monthTitleView = findViewById(R.id.sq_monthTextView);
        totalQtyView = findViewById(R.id.sq_totalQtyTextView);
        totalCostView = findViewById(R.id.sq_totalCostTextView);
        totalFeeView = findViewById(R.id.sq_totalFeeTextView);
        Typeface typeface = AppUtils.getBebasFont(context);
        totalQtyView.setTypeface(typeface);
        totalCostView.setTypeface(typeface);
        totalFeeView.setTypeface(typeface);

        calendarListView = findViewById(R.id.sq_calendarView);
        calendarListView.configure(screenWidth, buildWeekdayHeaders(), buildHolidayMarkers(), true);
        calendarListView.setHeaderColors(
                ContextCompat.getColor(context, R.color.cardview_color),
                ContextCompat.getColor(context, R.color.cardBackground_color));

        calendarListView.setOnCalenderListListener(new SKCalendarListView.CalendarListListener() {
            @Override
            public void onDayClick(String day) {
                try {
                    // The date string is read as four year digits, a separator, then two month
                    // digits. Any parse failure or missing record lands in the empty catch, so no
                    // popup opens.
                    int year = Integer.valueOf(day.substring(0, 4));
                    int month = Integer.valueOf(day.substring(5, 7));
                    for (int i = 0; i < smokeRecords.size(); i++) {
                        MonthData data = (MonthData) smokeRecords.get(i);
                        if (year != data.getYear() || month != data.getMonth()) continue;
                        for (int j = 0; j < data.getDays().size(); j++) {
                            CalendarDay calendarDay = (CalendarDay) data.getDays().get(j);
                            if (calendarDay.getDate().equals(day)) {
                                // A day with no stored value opens the picker at 0.
                                int qty = 0;
                                if (!TextUtils.isEmpty(calendarDay.getValue())) {
                                    qty = Integer.parseInt(calendarDay.getValue());
                                }
                                showUpdatePopup(year, month, calendarDay.getDay(), calendarDay.getDayState(), qty);
                                return;
                            }
                        }
                        // The month matched but no day string did, so the click is ignored without
                        // searching further months.
                        return;
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onTitleClick(int year, int month) {
                // A header tap updates the summary only when the tapped month differs from the one
                // already shown.
                refreshSummary(year, month, false);
            }

            @Override
            public void onLoadMoreTop(int firstIndex) {
                // firstIndex is used as an index into smokeRecords, so it is bounds-checked before
                // use.
                if (smokeRecords != null && smokeRecords.size() > firstIndex) {
                    MonthData monthData = (MonthData) smokeRecords.get(firstIndex);
                    refreshSummary(monthData.getYear(), monthData.getMonth(), false);
                }
            }

            @Override
            public void onRefresh() {
                if (smokeRecords == null || smokeRecords.size() == 0)
                    return;
                // The last entry is the newest month, because older batches are always inserted at
                // the front.
                MonthData monthData = (MonthData) smokeRecords.get(smokeRecords.size() - 1);
                refreshSummary(monthData.getYear(), monthData.getMonth(), false);
            }

            @Override
            public void onLoadMoreBottom() {
                // Builds the next six older months and inserts them ahead of the loaded ones.
                loadSmokeRecords();
            }
        });
        // The first load starts from the current month, because smokeRecords is still null here.
        loadSmokeRecords();
    }

    /**
     * Builds three text styles in the order red, secondary, primary. All three share one
     * LayoutParams instance: full width, wrapped height, an 8dp top margin, and horizontal
     * centring (rule 14 is CENTER_HORIZONTAL).
     */
    private List buildWeekdayHeaders() {
        ArrayList dayStyles = new ArrayList();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = AppUtils.dpToPx(context, 8.0f);
        layoutParams.addRule(14);
        DayStyle style = new DayStyle();
        style.setLayoutParams(layoutParams);
        style.setImageResource(0);
        style.setTextColor(ContextCompat.getColor(context, R.color.textRed_color));
        style.setTextSize(18f);
        style.setGravity(17);
        dayStyles.add(style);
        style = new DayStyle();
        style.setLayoutParams(layoutParams);
        style.setImageResource(0);
        style.setTextColor(ContextCompat.getColor(context, R.color.textSecond_color));
        style.setTextSize(18f);
        style.setGravity(17);
        dayStyles.add(style);
        style = new DayStyle();
        style.setLayoutParams(layoutParams);
        style.setImageResource(0);
        style.setTextColor(ContextCompat.getColor(context, R.color.textPrimary_color));
        style.setTextSize(18f);
        style.setGravity(17);
        dayStyles.add(style);
        return dayStyles;
    }

    /**
     * Builds two image styles, one for each pass logo drawable, sized 20 by 12 dp. Each is centred
     * and placed below the day text (rule 3 is BELOW). Both share one LayoutParams, the same
     * colour and a 9sp text size.
     */
    private List buildHolidayMarkers() {
        ArrayList dayStyles = new ArrayList();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(context, 20.0f), AppUtils.dpToPx(context, 12.0f));
        layoutParams.topMargin = AppUtils.dpToPx(context, 4.0f);
        layoutParams.addRule(14);
        layoutParams.addRule(3, R.id.dayTextView);
        int color = ContextCompat.getColor(context, R.color.smokeHightQty_color);
        DayStyle style = new DayStyle();
        style.setLayoutParams(layoutParams);
        style.setImageResource(R.drawable.smoke_pass_logo);
        style.setTextColor(color);
        style.setTextSize(9f);
        style.setGravity(17);
        dayStyles.add(style);
        style = new DayStyle();
        style.setLayoutParams(layoutParams);
        style.setImageResource(R.drawable.smoke_pass_logo_cross);
        style.setTextColor(color);
        style.setTextSize(9f);
        style.setGravity(17);
        dayStyles.add(style);
        return dayStyles;
    }

    /**
     * Builds six consecutive months, fills them from the DAO and prepends them to smokeRecords. On
     * the first load the batch ends at the current month; after that it ends at the month just
     * before the oldest loaded one. Example: if the oldest loaded month is 3, the calendar moves
     * to month 2. The batch then covers months 9 to 2, stored as 9, 10, 11, 12, 1, 2.
     */
    private void loadSmokeRecords() {
        ArrayList<MonthData> monthDatas = new ArrayList<>();
        boolean recordEmpty = false;
        if (smokeRecords == null || smokeRecords.size() == 0) {
            recordEmpty = true;
        }
        Calendar calendar = Calendar.getInstance();
        int today_year = calendar.get(Calendar.YEAR);
        int today_month = calendar.get(Calendar.MONTH) + 1;
        int today_day = calendar.get(Calendar.DAY_OF_MONTH);
        if (!recordEmpty) {
            MonthData monthData_first = (MonthData) smokeRecords.get(0);
            // Day 1 is set before the year and month so a lenient Calendar cannot roll over, as
            // day 31 would when carried into a 30-day month.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, monthData_first.getYear());
            calendar.set(Calendar.MONTH, monthData_first.getMonth() - 1);
            calendar.add(Calendar.MONTH, -1);
        }
        String lastMonth_end = null;
        String firstMonth_start = null;
        for (int monthIndex = 0; monthIndex < monthsToShow; monthIndex++) {
            // After the inner loop the calendar sits on the last day of the month. add clamps that
            // day into the earlier month instead of overflowing.
            if (monthIndex > 0)
                calendar.add(Calendar.MONTH, -1);
            MonthData monthData = new MonthData();
            monthData.setYear(calendar.get(Calendar.YEAR));
            monthData.setMonth(calendar.get(Calendar.MONTH) + 1);
            ArrayList dayDatas = new ArrayList();
            int daysCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int day = 1; day <= daysCount; day++) {
                calendar.set(Calendar.DAY_OF_MONTH, day);
                CalendarDay dayData = new CalendarDay();
                dayData.setDate(AppUtils.formatDate(monthData.getYear(), monthData.getMonth(), day));
                dayData.setDay(day);
                dayData.setDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK));
                // Days default to state 0 and selectable. Only the current month gets state 1 for
                // today and state 2, not selectable, for later days.
                dayData.setDayState(0);
                dayData.setSelectable(true);
                if (monthData.getYear() == today_year && monthData.getMonth() == today_month) {
                    if (day > today_day) {
                        dayData.setDayState(2);
                        dayData.setSelectable(false);
                    } else if (day == today_day) {
                        dayData.setDayState(1);
                    }
                }
                dayDatas.add(dayData);
                // monthIndex 0 is the newest month, so its last day ends the DAO query range.
                if (monthIndex == 0 && day == daysCount) {
                    lastMonth_end = AppUtils.formatDate(monthData.getYear(), monthData.getMonth(), dayData.getDay());
                }
                // Index 5 is the oldest month of the batch, so its first day starts the query
                // range.
                if (monthIndex == 5 && day == 1) {
                    firstMonth_start = AppUtils.formatDate(monthData.getYear(), monthData.getMonth(), dayData.getDay());
                }
            }
            monthData.setDays(dayDatas);
            // Inserting at the front keeps the batch ordered oldest first.
            monthDatas.add(0, monthData);
        }

        SmokeQtyDao dao = new SmokeQtyDao(context);
        List timedValues = dao.listSmokeQtysInRange(firstMonth_start, lastMonth_end, false);
        int monthIndex = 0;
        int startIndexOfLastSet = 0;
        // Merges the rows into the batch with two cursors that only move forward: monthIndex over
        // months and startIndexOfLastSet over days. The rows must therefore arrive in ascending
        // date order. Each label is read as four year digits, then two month and two day digits at
        // offsets 5 and 8.
        for (int i = 0; i < timedValues.size(); i++) {
            TimedValue timedValue = (TimedValue) timedValues.get(i);
            int y = Integer.parseInt(timedValue.getLabel().substring(0, 4));
            int m = Integer.parseInt(timedValue.getLabel().substring(5, 7));
            int d = Integer.parseInt(timedValue.getLabel().substring(8, 10));
            while (monthIndex < monthDatas.size()) {
                MonthData monthData = (MonthData) monthDatas.get(monthIndex);
                if (y == monthData.getYear() && m == monthData.getMonth()) {
                    boolean dayFinded = false;
                    // resumes after the last matched day of this month
                    while (startIndexOfLastSet < monthData.getDays().size()) {
                        CalendarDay calendarDay = (CalendarDay) monthData.getDays().get(startIndexOfLastSet);
                        if (calendarDay.getDay() == d) {
                            // The day takes the stored label as its date and the row's sequence as
                            // its value. Values at or below the profile sample size get mark 0,
                            // and higher ones get mark 1.
                            calendarDay.setDate(timedValue.getLabel());
                            calendarDay.setValue(String.valueOf(timedValue.getSequence()));
                            if (timedValue.getSequence() <= app.getSmokeProfile().getSampleSize()) {
                                calendarDay.setMarkType(0);
                            } else {
                                calendarDay.setMarkType(1);
                            }
                            dayFinded = true;
                        }
                        startIndexOfLastSet++;
                        if (dayFinded) break;
                    }
                    // On a match the month cursor stays put, so the next row of the same month
                    // resumes at the following day. Otherwise the month was exhausted, and both
                    // cursors move on to the next month.
                    if (dayFinded) break;
                }
                monthIndex++;
                startIndexOfLastSet = 0;
            }
        }

        // Each later batch is prepended, which keeps smokeRecords ordered from oldest to newest.
        if (smokeRecords == null) {
            smokeRecords = monthDatas;
        } else {
            smokeRecords.addAll(0, monthDatas);
        }
        // The second argument is the number of new months at the front of the list.
        calendarListView.setMonths(smokeRecords, monthDatas.size());
        // Tells the calendar whether any stored row predates this batch.
        calendarListView.setHaveMoreTopCalendarData(dao.existsBeforeDate(firstMonth_start));
    }

    /**
     * The popup view and its listener are created once and reused; each call rebinds the date and
     * quantity. The window is also created only once: full-screen, focusable, closed by outside
     * touches, with a translucent background.
     */
    private void showUpdatePopup(int y, int m, int d, int style, int qty) {
        if (popupView == null) {
            popupView = new UpdateSmokeQtyPopupView(context);
            popupView.setOnPopupUpdateSmokeQtyListener(new UpdateSmokeQtyPopupView.PopupUpdateSmokeQtyListener() {
                @Override
                public void onCancel() {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }

                @Override
                public void onConfirm(int year, int month, int day, int qty) {
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    saveSmokeQty(year, month, day, qty);
                }
            });
        }
        popupView.bindDate(y, m, d, style, qty);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupView, -1, -1);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.lightTrans_color)));
        } else {
            popupWindow.setContentView(popupView);
        }
        // Gravity 17 is CENTER, so the popup is shown centred over the calendar.
        popupWindow.showAtLocation(calendarListView, 17, 0, 0);
    }

    /**
     * Searches months from the newest end. Once the month is found, it returns whether or not the
     * day exists.
     */
    private void saveSmokeQty(int y, int m, int d, int qty) {
        for (int i = smokeRecords.size() - 1; i >= 0; i--) {
            MonthData monthData = (MonthData) smokeRecords.get(i);
            if (monthData.getYear() != y || monthData.getMonth() != m)
                continue;
            for (int t = 0; t < monthData.getDays().size(); t++) {
                CalendarDay calendarDay = (CalendarDay) monthData.getDays().get(t);
                if (calendarDay.getDay() != d)
                    continue;
                // An unchanged value returns early, with no redraw, summary refresh or DAO write.
                if (!TextUtils.isEmpty(calendarDay.getValue()) && Integer.parseInt(calendarDay.getValue()) == qty)
                    return;

                // Only a positive quantity that replaces an existing value for today marks the
                // data as changed for the caller.
                if (qty > 0 && !TextUtils.isEmpty(calendarDay.getValue())) {
                    Calendar calendar = Calendar.getInstance();
                    if (y == calendar.get(Calendar.YEAR)
                            && m == calendar.get(Calendar.MONTH) + 1
                            && d == calendar.get(Calendar.DAY_OF_MONTH)) {
                        dataChanged = true;
                    }
                }

                // The in-memory day is updated and the calendar redrawn before the DAO write; -1
                // is passed as the new-month count.
                calendarDay.setValue(String.valueOf(qty));
                if (qty <= app.getSmokeProfile().getSampleSize()) {
                    calendarDay.setMarkType(0);
                } else {
                    calendarDay.setMarkType(1);
                }

                calendarListView.setMonths(smokeRecords, -1);
                // The refresh is forced because the shown month is unchanged but its totals are
                // not.
                if (currentYear == y && currentMonth == m) {
                    refreshSummary(y, m, true);
                }

                SmokeQtyDao dao = new SmokeQtyDao(context);
                long now = System.currentTimeMillis();
                String date = AppUtils.formatDate(y, m, d);
                // The write is stamped with the current time, and the date uses the same formatter
                // that built the day strings.
                dao.upsertSmokeQty(date, qty, now);
                return;
            }
            return;
        }
    }

    /**
     * Redraws the title and totals when the month differs from the last one drawn or when force is
     * set. currentYear and currentMonth are updated even while smokeRecords is null, in which case
     * the totals keep their old text.
     */
    private void refreshSummary(int year, int month, boolean force) {
        if (year != currentYear || month != currentMonth || force) {
            currentYear = year;
            currentMonth = month;
            String monthTitle = month + context.getString(R.string.MonthUnit);
            monthTitleView.setText(monthTitle);

            int limitQty = app.getSmokeProfile().getSampleSize();
            // A sample size of 0 or less shows zero for all three totals.
            if (limitQty <= 0) {
                totalQtyView.setText("0");
                totalCostView.setText("0");
                totalFeeView.setText("0");
            } else if (smokeRecords != null) {
                int totalSmokeQty = 0;
                for (int i = 0; i < smokeRecords.size(); i++) {
                    MonthData monthData = (MonthData) smokeRecords.get(i);
                    if (monthData.getYear() == year && monthData.getMonth() == month) {
                        for (int t = 0; t < monthData.getDays().size(); t++) {
                            CalendarDay calendarDay = (CalendarDay) monthData.getDays().get(t);
                            if (!TextUtils.isEmpty(calendarDay.getValue())) {
                                int qty = Integer.parseInt(calendarDay.getValue());
                                // Each recorded day adds the sample size minus its quantity, which
                                // can be negative. Example: a limit of 10 with days of 6 and 12
                                // gives 4 + (-2) = 2.
                                totalSmokeQty += (limitQty - qty);
                            }
                        }
                        break;
                    }
                }
                totalQtyView.setText(String.valueOf(totalSmokeQty));
                // pack price covers 20 cigarettes
                float fee = app.getSmokeProfile().getAverage() * ((float) totalSmokeQty) / 20f;
                float dicNum = new BigDecimal(fee).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                DecimalFormat df2 = new DecimalFormat("0.00");
                totalCostView.setText(df2.format(dicNum));
                // Shows the same amount to one decimal place, 2.5 in the example above.
                totalFeeView.setText(new DecimalFormat("0.0").format(((float) totalSmokeQty) * app.getSmokeProfile().getAverage() / 20f));
            }
        }
    }

    @Override
    protected boolean isBackAllowed() {
        // Reports changed data to the caller before the normal back handling decides.
        if (dataChanged) setResult(RESULT_OK);
        return super.isBackAllowed();
    }
}
