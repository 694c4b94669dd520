/*
 * Plots each record of the last several days as a point at its day (x) and its time of day (y),
 * split into four colored series by the count of a craving entry that shares its start time.
 * onCreateView, for schema 4 or 5 only, calls loadDays, which fills the dates list of formatted
 * day strings and then calls setupChart. Its axis formatters read dates and dayCount, and
 * createChartData matches records against those same strings, so dates must be filled before
 * either runs.
 */
package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.db.CravingDao;
import app.sync.DisplayFragment;
import com.sollelia.R;

import util.AppUtils;
import util.RecordHelper;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;
import app.chart.format.ValueFormatter;
import com.sollelia.model.NumericRange;
import com.sollelia.model.TextStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScatterChartFragment2 extends DisplayFragment {

    /**
     * Argument key for the number of days to show; 7 is used when it is absent.
     */
    public static String SHOW_DAYS_KEY = "showdays";

    private final float textSize = 10f;
    private final float lineWidth = 1f;
    final long hourMillis = 3600000L;

    private ScatterChart chart;
    /**
     * Formatted date strings, oldest first, one per shown day; index i is plotted at x = i + 1.
     */
    private List dates;
    private int dayCount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scatter_chart, container, false);

        this.chart = view.findViewById(R.id.scatter_chart);

        if (this.app.getState().getSchemaVersion() == 4 || this.app.getState().getSchemaVersion() == 5) {
            this.loadDays(this.getArguments().getInt(SHOW_DAYS_KEY, 7));
        }

        return view;
    }

    private void loadDays(final int days) {

        // Init
        this.dayCount = days;
        this.dates = new ArrayList();
        // Steps back dayCount - 1 whole days from now so the last entry is today; with 7 days the
        // list runs from six days ago to today.
        long startTime = System.currentTimeMillis() - ((this.dayCount - 1) * 86400000L);
        for (int i = 0; i < this.dayCount; i++) {
            this.dates.add(AppUtils.formatDateTime(false,new Date(startTime + (i * 86400000L))));
        }

        this.setupChart();
    }

    private void setupChart() {

        // General
        this.chart.getDescription().setEnabled(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setScaleYEnabled(true);
        this.chart.setScaleXEnabled(false);
        this.chart.setTouchEnabled(false);

        // Legend
        Legend legend = this.chart.getLegend();
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setXOffset(5f);
        this.chart.getLegend().setEnabled(true);

        // Left axis
        YAxis leftAxis = this.chart.getAxisLeft();
        leftAxis.setDrawGridLines(false);
        leftAxis.setAxisMinimum(0f);
        // The top runs to 87,000, past the 86,400 seconds in a day, so points near midnight are
        // not clipped; labels in that margin are blanked by the formatter below.
        leftAxis.setAxisMaximum(87000f);
        leftAxis.setTextColor(ContextCompat.getColor(this.activity, R.color.chartaxis));
        leftAxis.setTextSize(this.textSize);
        leftAxis.setXOffset(AppUtils.dpToPx(this.activity, 3f));
        leftAxis.setAxisLineColor(ContextCompat.getColor(this.activity, R.color.chartgrid));
        leftAxis.setAxisLineWidth(this.lineWidth);
        // Y values are seconds of day counted backwards from midnight
        leftAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatValue(float value) {
                if (value > 86400.0F) {
                    return "";
                } else {
                    // Subtracting from 86400 again turns the plotted value back into the second of
                    // day, so earlier times sit higher. Example: a plotted 50,400 is labelled as
                    // second 36,000.
                    return AppUtils.formatDuration(false, 86400 - (int) value);
                }
            }
        });

        // Right axis
        this.chart.getAxisRight().setEnabled(false);

        // X axis
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String formatValue(float value) {
                // x values are 1-based slots, so slot 1 shows dates[0]; values outside the list,
                // such as the 0.5 padding, get no label.
                int index = (int) value - 1;
                if (index >= 0 && index < dates.size()) {
                    return AppUtils.formatShortDate(activity,(String)dates.get((int) value - 1));
                } else {
                    return "";
                }
            }
        });
        xAxis.setGranularity(1f);
        // Half-unit padding centers slot 1 and slot dayCount within the axis.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAxisMaximum((float) dayCount + 0.5f);
        xAxis.setLabelCount(this.dayCount);
        xAxis.setLabelRotationAngle(330f);
        xAxis.setTextColor(ContextCompat.getColor(this.activity, R.color.chartaxis));
        xAxis.setTextSize(this.textSize);
        xAxis.setAxisLineColor(ContextCompat.getColor(this.activity, R.color.chartgrid));
        xAxis.setAxisLineWidth(this.lineWidth);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        // Set and refresh data
        this.chart.setData(this.createChartData());
        this.chart.invalidate();
    }

    private ScatterData createChartData() {

        // Get data from database and create data objects
        List cig1 = new ArrayList();
        List cig2 = new ArrayList();
        List cig3 = new ArrayList();
        List cig4 = new ArrayList();
        // Records are fetched from the parsed oldest shown date up to now, and cravings are
        // queried with the current time and that same start.
        long startTime = AppUtils.parseDate((String)dates.get(0)).getTime();
        List cigs = RecordHelper.queryType13Records(this.activity, startTime, System.currentTimeMillis(), 0, false);
        CravingDao db = new CravingDao(this.activity);
        List alerts = db.queryCravings(System.currentTimeMillis(), startTime, 0);

        // Loop through all cigarette records
        int caughtIndex = 0;
        for (int i = 0; i < cigs.size(); i++) {
            TextStyle cigRecord = (TextStyle) cigs.get(i);

            // Advance through dates array to the record's date
            while (caughtIndex < this.dates.size()
                    && !cigRecord.getLabel().substring(0, 10).equals(dates.get(caughtIndex))) {
                caughtIndex++;
            }

            // Create entry
            Entry cigEntry = new Entry(caughtIndex + 1, 86400 - AppUtils.getSecondOfDay(cigRecord.getStartTime()));

            // Add entry to correct list
            boolean processed = false;
            // Only the first craving whose minimum equals the record's start time is used; counts
            // 1, 3 and 4 pick series 1, 3 and 4, and any other count, or no match, lands in series
            // 2.
            for (int k = 0; k < alerts.size(); k++) {
                NumericRange alertRecord = (NumericRange) alerts.get(k);
                if (alertRecord.getMinimum() == cigRecord.getStartTime()) {

                    // Found, which type?
                    switch (alertRecord.getCount()) {
                        case 1:
                            cig1.add(cigEntry);
                            processed = true;
                            break;
                        case 3:
                            cig3.add(cigEntry);
                            processed = true;
                            break;
                        case 4:
                            cig4.add(cigEntry);
                            processed = true;
                            break;
                    }

                    // Record found, exit loop
                    break;

                }
            }

            // No alert or other type
            if (processed != true) {
                cig2.add(cigEntry);
            }

        }

        // Create data sets
        ScatterDataSet dataSet1 = new ScatterDataSet(cig1, this.activity.getString(R.string.connected_scatter1));
        dataSet1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet1.setColor(ContextCompat.getColor(this.activity, R.color.scatter1));
        dataSet1.setScatterShapeSize(20f);
        dataSet1.setScatterShapeHoleRadius(1.3f);
        dataSet1.setScatterShapeHoleColor(ContextCompat.getColor(this.activity, R.color.colorBright));
        dataSet1.setDrawValues(false);

        ScatterDataSet dataSet2 = new ScatterDataSet(cig2, this.activity.getString(R.string.connected_scatter2));
        dataSet2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet2.setColor(ContextCompat.getColor(this.activity, R.color.scatter2));
        dataSet2.setScatterShapeSize(20f);
        dataSet2.setScatterShapeHoleRadius(1.3f);
        dataSet2.setScatterShapeHoleColor(ContextCompat.getColor(this.activity, R.color.colorBright));
        dataSet2.setDrawValues(false);

        ScatterDataSet dataSet3 = new ScatterDataSet(cig3, this.activity.getString(R.string.connected_scatter3));
        dataSet3.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet3.setColor(ContextCompat.getColor(this.activity, R.color.scatter3));
        dataSet3.setScatterShapeSize(20f);
        dataSet3.setScatterShapeHoleRadius(1.3f);
        dataSet3.setScatterShapeHoleColor(ContextCompat.getColor(this.activity, R.color.colorBright));
        dataSet3.setDrawValues(false);

        ScatterDataSet dataSet4 = new ScatterDataSet(cig4, this.activity.getString(R.string.connected_scatter4));
        dataSet4.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        dataSet4.setColor(ContextCompat.getColor(this.activity, R.color.scatter4));
        dataSet4.setScatterShapeSize(20f);
        dataSet4.setScatterShapeHoleRadius(1.3f);
        dataSet4.setScatterShapeHoleColor(ContextCompat.getColor(this.activity, R.color.colorBright));
        dataSet4.setDrawValues(false);

        // Create scatter data
        List allDataSets = new ArrayList();
        allDataSets.add(dataSet1);
        allDataSets.add(dataSet2);
        allDataSets.add(dataSet3);
        allDataSets.add(dataSet4);

        // Return
        return new ScatterData(allDataSets);
    }

}
