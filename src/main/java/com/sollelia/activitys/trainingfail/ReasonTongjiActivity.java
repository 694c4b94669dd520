/*
 * Loads failure-reason counts for about the last month in the background and shows them as
 * progress cells that share one scale. onCreate shows the loading indicator and starts
 * LoadReasonStatsTask. The task asks FailReasonCountRequest for the counts, then on the UI thread
 * sums every StatsSummary whose total is 0 into one aggregate. Seven aggregate fields go to the
 * cells, scaled against the largest of ten fields, and the loading indicator is dismissed.
 */
package com.sollelia.activitys.trainingfail;

import android.os.AsyncTask;
import android.os.Bundle;

import util.AppUtils;

import app.network.requests.FailReasonCountRequest;

import com.sollelia.R;
import com.sollelia.activitys.base.baseActivityWithTitlebar;
import com.sollelia.activitys.trainingfail.view.ReasonProgressCellView;
import com.sollelia.model.StatsSummary;

import java.util.Calendar;

public class ReasonTongjiActivity extends baseActivityWithTitlebar {

    /**
     * Starts from 0, so an empty array or all-negative values give 0. For example, {3, 9, 4} gives
     * 9.
     */
    private int maxOf(int[] values) {
        int max = 0;
        for (int value : values) {
            max = Math.max(max, value);
        }
        return max;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setNavigationBarColorStyle(4);
        setContentView(R.layout.activity_reason_tongji);
        toolbar.setTitle(R.string.FailReasonStats);
        showLoading();
        new LoadReasonStatsTask().execute();
    }

    /**
     * Uses a raw List, so each item is cast to StatsSummary when it is read.
     */
    private class LoadReasonStatsTask extends AsyncTask<Void, Void, java.util.List> {

        protected java.util.List loadReasonStats(Void...voids) {
            // Range: from one month back (plus a day) up to now
            Calendar calendar = Calendar.getInstance();
            // For example, run on 15 March, the start becomes 15 February and then 16 February.
            calendar.add(Calendar.MONTH, -1);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            String start = AppUtils.formatDateTime(false, calendar.getTime());
            String end = AppUtils.formatDateTime(false, null);
            FailReasonCountRequest request = new FailReasonCountRequest();
            // Returns the counts only on success code 0 with at least one result. Otherwise it
            // returns null, and the cells are drawn from an aggregate with no items added.
            if (request.getFailReasonCount(start, end) == 0 && request.getTotalResult() > 0) {
                return request.getCounts();
            }
            return null;
        }

        /**
         * Runs on the UI thread after loadReasonStats and must finish by dismissing the loading
         * indicator shown in onCreate.
         */
        protected void showReasonCells(java.util.List counts) {
            super.onPostExecute(counts);
            StatsSummary aggregate = new StatsSummary();
            aggregate.setTotal(0);
            if (counts != null) {
                for (int i = 0; i < counts.size(); ++i) {
                    StatsSummary item = (StatsSummary)counts.get(i);
                    // Only items whose total is 0 are added, and all other items are skipped
                    // entirely. minValue is summed like the other fields.
                    if (item.getTotal() == 0) {
                        aggregate.setMinValue(aggregate.getMinValue() + item.getMinValue());
                        aggregate.setMaxValue(aggregate.getMaxValue() + item.getMaxValue());
                        aggregate.setAverage(aggregate.getAverage() + item.getAverage());
                        aggregate.setMedian(aggregate.getMedian() + item.getMedian());
                        aggregate.setP90(aggregate.getP90() + item.getP90());
                        aggregate.setSum(aggregate.getSum() + item.getSum());
                        aggregate.setSampleCount(aggregate.getSampleCount() + item.getSampleCount());
                        aggregate.setErrorCount(aggregate.getErrorCount() + item.getErrorCount());
                        aggregate.setWarnCount(aggregate.getWarnCount() + item.getWarnCount());
                        aggregate.setSkipCount(aggregate.getSkipCount() + item.getSkipCount());
                        aggregate.setHits(aggregate.getHits() + item.getHits());
                    }
                }
            }

            // The scale covers ten fields, including warn, skip and hits, which no cell shows, so
            // they can still raise the shared maximum. minValue is left out of the scale.
            int[] stats = new int[] {
                    aggregate.getMaxValue(),
                    aggregate.getAverage(),
                    aggregate.getMedian(),
                    aggregate.getP90(),
                    aggregate.getSum(),
                    aggregate.getSampleCount(),
                    aggregate.getErrorCount(),
                    aggregate.getWarnCount(),
                    aggregate.getSkipCount(),
                    aggregate.getHits()
            };
            // Every cell gets the same upper bound. For example, with sum 40 and every other field
            // at most 12, all seven bars are drawn against 40.
            int maxValue = maxOf(stats);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_max)).setData(0, 0, aggregate.getMaxValue(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_avg)).setData(0, 1, aggregate.getAverage(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_median)).setData(0, 2, aggregate.getMedian(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_p90)).setData(0, 3, aggregate.getP90(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_sum)).setData(0, 4, aggregate.getSum(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_ads)).setData(0, 5, aggregate.getSampleCount(), aggregate.getMinValue(), maxValue);
            ((ReasonProgressCellView)findViewById(R.id.progressCell_es)).setData(0, 6, aggregate.getErrorCount(), aggregate.getMinValue(), maxValue);
            dismissProgress();
        }

        @Override
        protected java.util.List doInBackground(Void... voids) {
            return loadReasonStats(voids);
        }

        @Override
        protected void onPostExecute(java.util.List counts) {
            showReasonCells(counts);
        }
    }
}
