/*
 * Shows a per-day comparison of counted records against expected values for a window of days
 * ending today, plus headline figures for the total, alerts, an average, an amount and a rate.
 * onCreateView draws everything at once with every expected value set to zero, then starts
 * LoadTask, which fetches the expected values off the main thread and, on success, calls loadData
 * again so the headline color, bars and line are redrawn against them. loadData sets the shared
 * startDay, endDay and dayCount fields that createLineData, createBarData, setupChart and LoadTask
 * all read, so it must run before any of them.
 */
package app.chart;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.api.CravingStatRequest;
import app.db.CravingDao;
import app.sync.DisplayFragment;
import com.sollelia.R;

import util.AppUtils;
import util.RecordHelper;
import util.ReminderScheduler;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import app.chart.format.ValueFormatter;
import com.sollelia.model.GridCell2;
import com.sollelia.model.NumericRange;
import com.sollelia.model.TextStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CombinedChartFragment extends DisplayFragment {

    /**
     * Argument key for the number of days to show; onCreateView falls back to 7 when it is absent.
     */
    public static String SHOW_DAYS_KEY = "showdays";

    private final float defaultTextSize = 10f;
    private final float defaultLineWidth = 1f;

    private CombinedChart chart;
    private TextView totalText;
    private TextView alertText;
    private TextView averageText;
    private TextView amountText;
    private TextView rateText;

    /**
     * Window of day numbers shown, counted from 1; loadData sets all three before anything reads
     * them. endDay is today's day number and startDay is clamped to at least 1, so the window can
     * hold fewer than dayCount days.
     */
    private int dayCount;
    private int startDay, endDay;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate
        View view = inflater.inflate(R.layout.fragment_combined_chart, container, false);

        // Setup view objects
        chart = view.findViewById(R.id.chart);
        totalText = view.findViewById(R.id.totalText);
        alertText = view.findViewById(R.id.alertText);
        averageText = view.findViewById(R.id.averageText);
        amountText = view.findViewById(R.id.amountText);
        rateText = view.findViewById(R.id.rateText);

        // Setup hero labels
        Typeface typeface = AppUtils.getBebasFont(this.activity);
        totalText.setTypeface(typeface);
        alertText.setTypeface(typeface);
        averageText.setTypeface(typeface);
        amountText.setTypeface(typeface);
        rateText.setTypeface(typeface);
        ((TextView)view.findViewById(R.id.textTotal)).setText(R.string.connected_total);
        ((TextView)view.findViewById(R.id.textAlert)).setText(R.string.connected_alert);
        ((TextView)view.findViewById(R.id.textAverage)).setText(R.string.connected_average);
        ((TextView)view.findViewById(R.id.textAmount)).setText(R.string.connected_amount);
        ((TextView)view.findViewById(R.id.textRate)).setText(R.string.connected_rate);
        alertText.setTextColor(ContextCompat.getColor(activity, R.color.chart_alert));

        // Load data
        if (this.app.getState().getSchemaVersion() == 4 || this.app.getState().getSchemaVersion() == 5)
        {
            // The first pass runs synchronously with null expected values, so the screen fills at
            // once with zero targets before the background result arrives.
            this.loadData(this.getArguments().getInt(SHOW_DAYS_KEY, 7), null);
            new LoadTask().execute();
        }

        // Return
        return view;
    }

    /**
     * Fetches expected per-day values in the background; onPostExecute runs on the main thread,
     * where it can touch the views through loadData.
     */
    class LoadTask extends AsyncTask<Void, Void, Boolean>
    {
        List entries;

        @Override
        protected Boolean doInBackground(Void... voids) {
            CravingStatRequest request = new CravingStatRequest();
            // Success needs both a zero result from fetchCravingAverage and at least one result;
            // otherwise false is returned and the zero-target display from the first pass stays.
            if (request.fetchCravingAverage() == 0 && request.getResCount() > 0) {
                this.entries = request.getAverages();
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {

                // Create arrays
                List daily = new ArrayList();
                // Builds one value per day for startDay through startDay + dayCount - 1, so index
                // i holds day startDay + i, matching how loadData and the chart builders read
                // calc. Days with no matching row stay 0; if several rows share a day, the last
                // one scanned wins.
                for (int d = startDay; d < startDay + dayCount; d++) {
                    int resValue = 0;
                    for (Object row : entries) {
                        if (((GridCell2) row).getRow() == d) {
                            resValue = ((GridCell2) row).getColumn();
                        }
                    }
                    daily.add(resValue);
                }

                // loadData recomputes startDay, so this list lines up only while that still gives
                // the same start as when the list was built.
                loadData(dayCount, daily);
            }
        }
    }

    /**
     * calc holds expected values indexed from startDay and must have at least dayCount items when
     * it is not null.
     */
    private void loadData(final int days, List calc) {

        // Init
        this.dayCount = days;
        // Example: 7 days with daysSince returning 10 gives endDay 11 and startDay 5, so days 5 to
        // 11. With daysSince 2, endDay is 3 and startDay would be -3, so it is clamped to 1 and
        // only days 1 to 3 exist.
        this.endDay = ReminderScheduler.daysSince(this.app.getState().getDeviceId()) + 1;
        this.startDay = this.endDay - this.dayCount + 1;
        if (this.startDay < 1) {
            this.startDay = 1;
        }

        // Get start time of start day
        long startTime = AppUtils.parseDate(this.app.getState().getDeviceId()).getTime();
        // Offsets the parsed base date by whole 86,400,000 ms days, so day 1 starts at the parsed
        // time; the long literal keeps the product in long arithmetic.
        startTime += ((this.startDay - 1) * 86400000L);
        List cigs = RecordHelper.queryType13Records(this.activity, startTime, System.currentTimeMillis(), 0, false);

        // Create expected values if missing
        if (calc == null) {
            calc = new ArrayList();
            for (int i = 0; i < this.dayCount; i++) {
                calc.add(0);
            }
        }

        // Calculate and show total
        int total = cigs.size(), totalExpected = 0;
        // Sums expected values only for days that exist, endDay - startDay + 1 of them, which is
        // fewer than dayCount when startDay was clamped. The total is green at or under this sum
        // and red above it, so on the first pass, with all zeros, any record shows red.
        for (int i = 0; i <= this.endDay - this.startDay; i++) {
            totalExpected += (int) calc.get(i);
        }
        this.totalText.setText(String.valueOf(total));
        if (total <= totalExpected) {
            this.totalText.setTextColor(ContextCompat.getColor(this.activity, R.color.chart_green));
        } else {
            this.totalText.setTextColor(ContextCompat.getColor(this.activity, R.color.chart_red));
        }

        // Calculate and show total alerts
        int alerts = 0;
        if (cigs.size() > 0) {
            CravingDao db = new CravingDao(this.activity);
            // Cravings are queried between the start times of the last and first records in the
            // list, limited to the record count; only those whose count is 3 or 4 are counted as
            // alerts.
            List cravings = db.queryCravings(((TextStyle)cigs.get(cigs.size() - 1)).getStartTime(),
                    ((TextStyle)cigs.get(0)).getStartTime(), cigs.size());
            for (int i = 0; i < cravings.size(); i++) {
                if (((NumericRange)cravings.get(i)).getCount() == 3
                        || ((NumericRange)cravings.get(i)).getCount() == 4)
                    alerts++;
            }
        }
        this.alertText.setText(String.valueOf(alerts));

        // Calculate and show average amount
        float rawAmount = 0f;
        if (this.app.getStats().getSampleSize() > 0) {
            // Elapsed days is a fraction since the window start, milliseconds divided by 8.64E07
            // per day. Example: 3.5 days with sample size 20 gives 70; with 10 records that
            // becomes 7.00. With no records the undivided product is kept.
            float elapsedDays = (float) ((System.currentTimeMillis() - startTime) / 8.64E07);
            rawAmount = elapsedDays * this.app.getStats().getSampleSize();
            if (total > 0) {
                rawAmount = rawAmount / total;
            }
        }
        // Amount scales the figure by the stats average over 20 and rate scales it by the
        // deviation; when the figure is not positive the three labels show fixed zero strings in
        // the same decimal formats.
        if (rawAmount > 0) {
            DecimalFormat formatter2 = new DecimalFormat("0.00");
            this.averageText.setText(formatter2.format(rawAmount));
            this.amountText.setText(formatter2.format((rawAmount * this.app.getStats().getAverage())
                    / 20.0F));
            DecimalFormat formatter1 = new DecimalFormat("0.0");
            this.rateText.setText(formatter1.format(rawAmount * this.app.getStats().getDeviation()));
        } else {
            this.averageText.setText("0");
            this.amountText.setText("0.00");
            this.rateText.setText("0.0");
        }

        // Create chart data and show it
        CombinedData rawData = new CombinedData();
        // Both data sets read the same calc list, so the bar colors and the line compare against
        // the same expected values.
        rawData.setData(this.createLineData(calc));
        rawData.setData(this.createBarData(startTime, cigs, calc));
        this.setupChart(rawData);

    }

    private void setupChart(CombinedData rawData) {

        // General
        this.chart.getDescription().setEnabled(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setDrawBarShadow(false);
        this.chart.setHighlightFullBarEnabled(false);
        this.chart.setTouchEnabled(false);
        this.chart.setDragEnabled(false);
        // Bars are painted first and the line second, so expected-value points stay visible on top
        // of the bars.
        this.chart.setDrawOrder(new CombinedChart.DrawOrder[] {
                CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE
        });

        // Legend
        Legend legend = this.chart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        // A fixed two-entry legend: a purple circle for the line and a green square for the bars,
        // whatever colors the bars actually get.
        legend.setCustom(new LegendEntry[] {
                new LegendEntry(this.activity.getString(R.string.connected_line), Legend.LegendForm.CIRCLE,
                        10f, 5f, null, ContextCompat.getColor(this.activity, R.color.chart_purple)),
                new LegendEntry(this.activity.getString(R.string.connected_bar), Legend.LegendForm.SQUARE,
                        10f, 5f, null, ContextCompat.getColor(this.activity, R.color.chart_green))
        });
        legend.setTextColor(ContextCompat.getColor(this.activity, R.color.charttext));

        // Left axis
        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        // Whole-number steps from zero, since both series are counts.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setGranularity(1f);
        leftAxis.setTextColor(ContextCompat.getColor(this.activity, R.color.chartaxis));
        leftAxis.setTextSize(this.defaultTextSize);
        leftAxis.setXOffset(AppUtils.dpToPx(this.activity, 3f));
        leftAxis.setAxisLineColor(ContextCompat.getColor(this.activity, R.color.chartgrid));
        leftAxis.setAxisLineWidth(this.defaultLineWidth);

        // Right axis
        YAxis rightAxis = this.chart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setAxisMinimum(0f);
        // The right axis is hidden; both data sets depend on the left axis.
        rightAxis.setEnabled(false);

        // X axis
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Half a unit of padding on each side centers the first and last bars, which sit on whole
        // day numbers; the maximum comes from the data's largest x, so the longer of the line or
        // bar series fits.
        xAxis.setAxisMinimum((float) this.startDay - 0.5f);
        xAxis.setLabelCount(this.dayCount);
        xAxis.setLabelRotationAngle(330f);
        xAxis.setTextColor(ContextCompat.getColor(this.activity, R.color.chartaxis));
        xAxis.setTextSize(this.defaultTextSize);
        xAxis.setAxisLineColor(ContextCompat.getColor(this.activity, R.color.chartgrid));
        xAxis.setAxisLineWidth(this.defaultLineWidth);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatValue(float value) {
                // Padding values below startDay get no label; other values show as a day number
                // through the quit_day format string.
                if (value < (float) startDay) {
                    return "";
                } else {
                    return String.format(activity.getString(R.string.quit_day), (int) value);
                }
            }
        });
        xAxis.setAxisMaximum(rawData.getXMax() + 0.5f);

        // Set and refresh data
        this.chart.setData(rawData);
        this.chart.invalidate();

    }

    private LineData createLineData(List calc) {

        // Create entries for dataset
        List lineEntries = new ArrayList();
        // One point per day for dayCount days from startDay, even when startDay was clamped, so
        // the line can run past endDay while the bars stop there.
        for (int i = 0; i < this.dayCount; i++) {
            lineEntries.add(new Entry(this.startDay + i, (int) calc.get(i)));
        }

        // Setup line
        LineDataSet theDataSet = new LineDataSet(lineEntries, this.activity.getString(R.string.connected_line));
        theDataSet.setColor(ContextCompat.getColor(this.activity, R.color.chart_purple));
        theDataSet.setLineWidth(2f);
        theDataSet.setCircleColor(ContextCompat.getColor(this.activity, R.color.chart_purple));
        theDataSet.setCircleRadius(5f);
        theDataSet.setCircleHoleRadius(0f);
        theDataSet.setMode(LineDataSet.Mode.LINEAR);

        // Setup labels
        theDataSet.setDrawValues(true);
        theDataSet.setValueTextSize(this.defaultTextSize);
        theDataSet.setValueTextColor(ContextCompat.getColor(this.activity, R.color.chart_purpledark));
        theDataSet.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        theDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatValue(float value) {
                return String.valueOf((int) value);
            }
        });
        theDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);

        // Return
        LineData lineData = new LineData();
        lineData.addDataSet(theDataSet);
        return lineData;

    }

    private BarData createBarData(long startTime, List cigs, List calc) {

        // Create bar entries
        List barEntries = new ArrayList();
        List clr = new ArrayList();
        // One bar per existing day, startDay through endDay. Example: i = 2 counts records from
        // startTime + 172,800,000 ms up to but not including startTime + 259,200,000 ms, plotted
        // at x = startDay + 2.
        for (int i = 0; i <= this.endDay - this.startDay; i++) {
            int dayValue = this.startDay + i;
            long firstTime = startTime + (i * 86400000L);
            long lastTime = firstTime + 86400000L;

            // Loop through all records
            int recordSum = 0;
            for (Object record : cigs) {
                if (((TextStyle) record).getStartTime() >= firstTime &&
                        ((TextStyle) record).getStartTime() < lastTime) {
                    recordSum++;
                }
            }
            barEntries.add(new BarEntry((float) dayValue, (float) recordSum));

            // Calculate color and save
            if (recordSum <= (int) calc.get(i)) {
                clr.add(ContextCompat.getColor(this.activity, R.color.chart_green));
            } else {
                clr.add(ContextCompat.getColor(this.activity, R.color.chart_red));
            }

        }

        // Create the data set
        BarDataSet barDataSet = new BarDataSet(barEntries, this.activity.getString(R.string.connected_bar));
        barDataSet.setColors(clr);
        barDataSet.setValueTextColors(clr);
        barDataSet.setValueTextSize(this.defaultTextSize);
        barDataSet.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        barDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        barDataSet.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatValue(float value) {
                return String.valueOf((int) value);
            }
        });

        // Return
        BarData barData = new BarData(barDataSet);
        // A width of 0.6 leaves a gap between bars that sit one unit apart.
        barData.setBarWidth(0.6f);
        return barData;


    }

}
