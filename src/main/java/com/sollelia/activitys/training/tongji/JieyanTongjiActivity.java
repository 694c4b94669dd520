/*
 * Shows two panels of smoking-cessation statistics: one for the current record and one summary
 * that adds stored history to it. onResume calls refreshStats(true), which rebuilds currentStats
 * from app.getCurrentRecord() and app.getMeasurement() and fills the current panel. While
 * historyStats is still null, refreshStats starts LoadHistoryTask once and fills the summary panel
 * with zeros. When the task finishes it stores historyStats and calls refreshStats(false), which
 * fills the summary from both objects. Clicking a tab's title or value saves its index (2 to 5) as
 * the settings permissions value and recolours the four tab pairs.
 */
package com.sollelia.activitys.training.tongji;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;
import util.RecordHelper;

import app.db.TimelineDao;
import app.user.GetUserJieyanDatas;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.model.BuildTimer;
import com.sollelia.model.Checkpoint;

import java.util.List;

public class JieyanTongjiActivity extends baseActivityWithTitlebar {

    private TextView dateText;
    private TextView countText;
    private TextView tab4Value;
    private TextView tab2Value;
    private TextView tab3Value;
    private TextView tab5Value;

    private TextView tab4Title;
    private TextView summaryTab4Title;

    private TextView totalCountText;
    private TextView totalDaysText;
    private TextView frequencyText;
    private TextView sumText;
    private TextView averageScoreText;
    private TextView averageRateText;
    private TextView rangeCountText;

    private TextView tab5Title;
    private TextView summaryTab5Title;

    private TextView tab2Title;
    private TextView tab3Title;

    /**
     * Maps a click on a tab's title or value view to index 2, 3, 4 or 5. Clicking the tab that is
     * already selected returns early without recolouring, and any other view is ignored.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == tab2Title.getId() || v.getId() == tab2Value.getId()) {
                if (app.getSettings().getPermissions() == 2) return;
                app.getSettings().setPermissions(2);
            } else if (v.getId() == tab3Title.getId() || v.getId() == tab3Value.getId()) {
                if (app.getSettings().getPermissions() == 3) return;
                app.getSettings().setPermissions(3);
            } else if (v.getId() == tab4Title.getId() || v.getId() == tab4Value.getId()) {
                if (app.getSettings().getPermissions() == 4) return;
                app.getSettings().setPermissions(4);
            } else if (v.getId() == tab5Title.getId() || v.getId() == tab5Value.getId()) {
                if (app.getSettings().getPermissions() == 5) return;
                app.getSettings().setPermissions(5);
            } else {
                return;
            }
            // Reads the stored value back, so the highlight always matches what settings now hold.
            updateTabHighlight(app.getSettings().getPermissions());
        }
    };

    /**
     * Rebuilt on every resume. refreshStats(false) reads it, so it must already have been set by
     * an earlier refreshStats(true).
     */
    private BuildTimer currentStats;
    /**
     * Null until LoadHistoryTask finishes. Nothing here resets it, so once loaded, later resumes
     * reuse it and do not fetch again.
     */
    private BuildTimer historyStats;
    /**
     * Set once the task has started and never cleared. This stops repeated resumes from starting a
     * second load while the first is still running.
     */
    private LoadHistoryTask historyTask;

    /**
     * Joins a label and a unit string into one title, for example "Count" and "times" become
     * "Count(times)".
     */
    private String buildLabel(int labelRes, int unitRes) {
        return getText(labelRes) + "(" + getText(unitRes) + ")";
    }

    /**
     * keepHistory true rebuilds and redraws the current panel. false leaves that panel as it is
     * and only redraws the summary panel.
     */
    private void refreshStats(boolean keepHistory) {
        if (keepHistory) {
            // Builds the current figures from the record's end time plus the measurement's sample
            // size, average and deviation. setProgress(1) counts this record as one attempt.
            currentStats = RecordHelper.buildSummary(app.getCurrentRecord().getEndTime(), 1, app.getMeasurement().getSampleSize(), app.getMeasurement().getAverage(), app.getMeasurement().getDeviation());
            currentStats.setProgress(1);
            if (!TextUtils.isEmpty(app.getCurrentRecord().getDeviceId())) {
                // Shows the first ten characters of the device id. A non-empty id shorter than ten
                // characters would make substring throw StringIndexOutOfBoundsException.
                dateText.setText(app.getCurrentRecord().getDeviceId().substring(0, 10));
            }
            countText.setText(String.valueOf(currentStats.getLevel()));
            tab2Value.setText(currentStats.getRateText());
            tab3Value.setText(currentStats.getFactorText());
            tab4Value.setText(currentStats.getShortTimeText());
            tab4Title.setText(buildLabel(R.string.CurrentTab4, currentStats.getShortTimeResId()));
            tab5Value.setText(currentStats.getLongTimeText());
            tab5Title.setText(buildLabel(R.string.CurrentTab5, currentStats.getLongTimeResId()));
        }
        // Until history arrives, the summary panel shows zero placeholders, and its unit titles
        // are copied from the current panel so both panels match.
        if (historyStats == null) {
            if (historyTask == null) {
                showLoading();
                historyTask = new LoadHistoryTask();
                historyTask.execute();
            }

            totalCountText.setText("0");
            totalDaysText.setText("0");
            frequencyText.setText("0");
            sumText.setText("0");
            averageScoreText.setText("0.00");
            averageRateText.setText("0.0");
            rangeCountText.setText("0");
            summaryTab4Title.setText(tab4Title.getText());
            summaryTab5Title.setText(tab5Title.getText());
        } else {
            // Adds history elapsed to current elapsed, and history progress plus one for the
            // current record. For example, 3 past attempts give a total count of 4.
            BuildTimer summary = RecordHelper.buildSummary(historyStats.getElapsed() + currentStats.getElapsed(), 1, app.getMeasurement().getSampleSize(), app.getMeasurement().getAverage(), app.getMeasurement().getDeviation());
            summary.setProgress(historyStats.getProgress() + 1);
            totalCountText.setText(String.valueOf(summary.getProgress()));
            // Integer division by 86400 drops partial days, so an elapsed value of 200000 shows as
            // 2.
            totalDaysText.setText(String.valueOf((int) (summary.getElapsed() / 86400L)));
            frequencyText.setText(String.valueOf(summary.getLevel()));
            averageScoreText.setText(summary.getRateText());
            averageRateText.setText(summary.getFactorText());
            sumText.setText(summary.getShortTimeText());
            summaryTab4Title.setText(buildLabel(R.string.CurrentTab4, summary.getShortTimeResId()));
            rangeCountText.setText(summary.getLongTimeText());
            summaryTab5Title.setText(buildLabel(R.string.CurrentTab5, summary.getLongTimeResId()));
        }
    }

    /**
     * Binds views, listeners, fonts and fixed titles only. Values are filled by refreshStats from
     * onResume, which runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(5);
        setContentView(R.layout.activity_jieyan_tongji);

        toolbar.setTitle(R.string.MyJieyan);

        dateText = findViewById(R.id.jy_datestr);
        countText = findViewById(R.id.jy_count);
        tab4Value = findViewById(R.id.jy_tab4_value);
        tab2Value = findViewById(R.id.jy_tab2_value);
        tab3Value = findViewById(R.id.jy_tab3_value);
        tab5Value = findViewById(R.id.jy_tab5_value);

        totalCountText = findViewById(R.id.count_value);
        totalDaysText = findViewById(R.id.day_value);
        frequencyText = findViewById(R.id.frequency_value);
        sumText = findViewById(R.id.sum_value);
        averageScoreText = findViewById(R.id.avgscore_value);
        averageRateText = findViewById(R.id.avgrate_value);
        rangeCountText = findViewById(R.id.range_value);

        tab2Title = findViewById(R.id.jy_tab2_title);
        tab3Title = findViewById(R.id.jy_tab3_title);
        tab4Title = findViewById(R.id.jy_tab4_title);
        tab5Title = findViewById(R.id.jy_tab5_title);
        summaryTab4Title = findViewById(R.id.jy_tab4_title2);
        summaryTab5Title = findViewById(R.id.jy_tab5_title2);

        tab4Title.setOnClickListener(tabClickListener);
        tab4Value.setOnClickListener(tabClickListener);

        tab2Title.setOnClickListener(tabClickListener);
        tab2Value.setOnClickListener(tabClickListener);

        tab3Title.setOnClickListener(tabClickListener);
        tab3Value.setOnClickListener(tabClickListener);

        tab5Title.setOnClickListener(tabClickListener);
        tab5Value.setOnClickListener(tabClickListener);

        Typeface typeface = AppUtils.getBebasFont(context);
        dateText.setTypeface(typeface);
        countText.setTypeface(typeface);
        tab4Value.setTypeface(typeface);
        tab2Value.setTypeface(typeface);
        tab3Value.setTypeface(typeface);
        tab5Value.setTypeface(typeface);
        totalCountText.setTypeface(typeface);
        totalDaysText.setTypeface(typeface);
        frequencyText.setTypeface(typeface);
        sumText.setTypeface(typeface);
        averageScoreText.setTypeface(typeface);
        averageRateText.setTypeface(typeface);
        rangeCountText.setTypeface(typeface);


        ((TextView)findViewById(R.id.jy_count_title)).setText(buildLabel(R.string.CurrentCount, R.string.CountUnit));
        ((TextView)findViewById(R.id.jy_tab2_title)).setText(buildLabel(R.string.CurrentTab2, R.string.Tab2Unit));
        ((TextView)findViewById(R.id.jy_tab3_title)).setText(buildLabel(R.string.CurrentTab3, R.string.Tab3Unit));
        ((TextView)findViewById(R.id.jy_count_title2)).setText(buildLabel(R.string.CurrentCount, R.string.CountUnit));
        ((TextView)findViewById(R.id.jy_tab2_title2)).setText(buildLabel(R.string.CurrentTab2, R.string.Tab2Unit));
        ((TextView)findViewById(R.id.jy_tab3_title2)).setText(buildLabel(R.string.CurrentTab3, R.string.Tab3Unit));

        // Restores the tab highlight saved in settings from an earlier visit.
        updateTabHighlight(app.getSettings().getPermissions());
    }

    /**
     * Highlights exactly one tab pair when the index is 2 to 5, and none for any other value.
     */
    private void updateTabHighlight(int selectedIndex) {
        setTabColors(tab2Title, tab2Value, selectedIndex == 2);
        setTabColors(tab3Title, tab3Value, selectedIndex == 3);
        setTabColors(tab4Title, tab4Value, selectedIndex == 4);
        setTabColors(tab5Title, tab5Value, selectedIndex == 5);
    }

    private void setTabColors(TextView titleView, TextView valueView, boolean selected) {
        if (selected) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.TAB_TV_SELECTED));
            valueView.setTextColor(ContextCompat.getColor(context, R.color.TAB_VALUE_SELECTED));
        } else {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.TAB_TV));
            valueView.setTextColor(ContextCompat.getColor(context, R.color.TAB_VALUE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshStats(true);
    }

    /**
     * Loads past attempts off the UI thread, then merges today's figures on the UI thread.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, Boolean> {

        private BuildTimer loaded;

        /**
         * Fetches remote records only when the local timeline count is at least 500. Each returned
         * Checkpoint adds one attempt and its timestamp to elapsed. On any other path, loaded
         * stays a fresh BuildTimer and FALSE is returned.
         */
        protected Boolean loadHistory(Void...voids) {
            loaded = new BuildTimer();
            TimelineDao dao = new TimelineDao(context);
            if (dao.countTimelines(0L, 0L, null) >= 500) {
                String date = dao.getEarliestSmokingDate();
                GetUserJieyanDatas request = new GetUserJieyanDatas();
                // Needs both a success code of 0 and at least one result before the records are
                // read.
                if (request.getUserJieyanDatas(date) == 0 && request.getResCount() > 0) {
                    for (Checkpoint checkpoint : (List<Checkpoint>) request.getRecords()) {
                        loaded.addProgress(1);
                        loaded.addElapsed(checkpoint.getTimestamp());
                    }
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }

        /**
         * The success flag is not consulted: on FALSE, historyStats becomes the fresh BuildTimer
         * plus today's daily figures.
         */
        protected void onHistoryLoaded(Boolean success) {
            super.onPostExecute(success);
            dismissProgress();
            historyStats = loaded;
            // Today's figures for the current device id are added to the loaded history before the
            // summary is drawn.
            BuildTimer nowStats = RecordHelper.buildDailySummary(context, app.getCurrentRecord().getDeviceId(), 0, 0.0F, 0.0F);
            historyStats.addProgress(nowStats.getProgress());
            historyStats.addElapsed(nowStats.getElapsed());
            // false keeps the current panel as drawn in onResume and fills only the summary panel.
            refreshStats(false);
        }

        @Override
        protected Boolean doInBackground(Void...voids) {
            return loadHistory(voids);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onHistoryLoaded(success);
        }
    }
}
