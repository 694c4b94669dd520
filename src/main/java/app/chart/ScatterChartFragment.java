/*
 * Plots each recorded event over the last N days as a point whose x is its day and whose y is its
 * time of day, with midnight at the top. onCreateView derives two gap thresholds, then, only when
 * the schema version is 2, calls loadDays to build the date strings and run setupChart. setupChart
 * styles the axes and calls createScatterData. createScatterData sorts each event into one of
 * three data sets by the time since the previous event, compared with those thresholds. The
 * thresholds and the days and dates fields must be set before setupChart runs.
 */
package app.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import app.sync.DisplayFragment;

import util.AppUtils;
import util.RecordHelper;

import com.github.mikephil.charting.charts.ScatterChart;
import com.github.mikephil.charting.data.Entry;
import com.sollelia.model.TextStyle;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.ScatterData;
import com.github.mikephil.charting.data.ScatterDataSet;

import app.chart.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScatterChartFragment extends DisplayFragment {

    public static String SHOW_DAYS_ARG = "showdays";

    private ScatterChart scatterChart;

    /**
     * Spans between consecutive events, in milliseconds, above which a point joins the medium or
     * the large gap set.
     */
    private long mediumGapMillis, largeGapMillis;

    private final float defaultTextSize = 10f;

    private final float defaultLineWidth = 1f;

    private int days;

    private List dates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scatter_chart, parent, false);

        scatterChart = view.findViewById(R.id.scatter_chart);

        /*Construct gap limits*/
        if (app.getPlan().getDurationSeconds() > 0) {

            // The gap is the number of seconds between the two user-setting times divided by the
            // plan value; for example, 57600 seconds over 16 gives 3600, so medium is one hour and
            // large two. With no positive plan value, both fall back to one and two hours.
            int gap = AppUtils.secondsBetweenTimes(app.getUserSettings().getDescription(), app.getUserSettings().getLabel()) / app.getPlan().getDurationSeconds();

            mediumGapMillis = gap * 1000;
            largeGapMillis = gap * 2000;

        }else{

            mediumGapMillis = 3600 * 1000;
            largeGapMillis = 2 * 3600 * 1000;
        }

        if (app.getState().getSchemaVersion() == 2) {

            int tmpDays = getArguments().getInt(SHOW_DAYS_ARG, 7);
            loadDays(tmpDays);
        }

        return view;
    }

    private void setupChart() {

        scatterChart.getDescription().setEnabled(false);
        scatterChart.setDrawGridBackground(false);
        scatterChart.setScaleYEnabled(true);
        scatterChart.setScaleXEnabled(false);
        scatterChart.setTouchEnabled(false);

        scatterChart.getLegend().setEnabled(false);

        YAxis yAxisLeft = scatterChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        // y holds seconds counted back from the end of the day, so the range covers 0..86400 with
        // a little headroom, and ticks fall at least two hours apart.
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setAxisMaximum(87000f);
        yAxisLeft.setGranularity(7200f);
        yAxisLeft.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        yAxisLeft.setTextSize(defaultTextSize);

        yAxisLeft.setXOffset(AppUtils.dpToPx(activity, 3));

        yAxisLeft.setAxisLineColor(ContextCompat.getColor(activity, R.color.default_grid));
        yAxisLeft.setAxisLineWidth(defaultLineWidth);

        yAxisLeft.setValueFormatter(new ValueFormatter() {

            @Override
            public String formatValue(float value) {

                // The formatter undoes the flip: y 64800 shows the duration 86400 - 64800 = 21600
                // seconds. Ticks above 86400 are left blank.
                if (value > (3600F * 24F)) {

                    return "";
                }

                return AppUtils.formatDuration(false, 3600 * 24 - (int)value);
            }
        });

        scatterChart.getAxisRight().setEnabled(false);

        XAxis xAxis = scatterChart.getXAxis();
        xAxis.setDrawGridLines(false);

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String formatValue(float value) {

                // Points sit at x = idx + 1, so x maps back to dates[x - 1]; anything outside the
                // list has no label.
                int idx = (int)value-1;

                if (idx >= 0 && idx < dates.size()) {

                    return AppUtils.formatShortDate(activity, (String)dates.get(idx));
                }else{

                    return "";
                }
            }
        });

        xAxis.setGranularity(1f);
        xAxis.setAxisMinimum(0.5f);
        xAxis.setAxisMaximum(days + 0.5f);
        xAxis.setLabelCount(days);
        xAxis.setLabelRotationAngle(330.f);

        xAxis.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        xAxis.setTextSize(defaultTextSize);
        xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.default_grid));
        xAxis.setAxisLineWidth(defaultLineWidth);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        scatterChart.setData(createScatterData());
        scatterChart.invalidate();
    }

    /**
     * Queries records from the start of the first shown date up to now. It walks them with one
     * date index that only moves forward, so it relies on the records arriving in ascending date
     * order.
     */
    private ScatterData createScatterData() {

        List<Entry> entries1 = new ArrayList<>();
        List<Entry> entries2 = new ArrayList<>();
        List<Entry> entries3 = new ArrayList<>();

        //Load records
        long start = AppUtils.parseDate((String)dates.get(0)).getTime();
        List<TextStyle> texts = RecordHelper.queryType21Records(activity, start, System.currentTimeMillis(), false);

        int idx = 0;
        long lastTime = 0;

        for (int i=0; i<texts.size(); i++) {

            TextStyle ts = texts.get(i);

            while (idx < dates.size() && !ts.getLabel().substring(0, 10).equals(dates.get(idx))) idx++;

            // idx has been advanced to the date equal to the label's first ten characters. If none
            // matches, idx ends at dates.size(), which places the point at days + 1, past the axis
            // maximum.
            int secFromDay = AppUtils.getSecondOfDay(ts.getStartTime());

            // Inverting the second of day puts early times high: an event at 06:00 has second
            // 21600 and is drawn at y 64800.
            Entry entry = new Entry(idx + 1, 24 * 3600 - secFromDay);

            // With thresholds of one and two hours, a 90-minute span goes to the medium set. The
            // first record is measured from 0, so its span is its whole timestamp, which puts it
            // in the large-gap set.
            long span = ts.getStartTime() - lastTime;

            if (span > largeGapMillis) {

                entries3.add(entry);

            }else if (span > mediumGapMillis) {

                entries2.add(entry);

            }else{

                entries1.add(entry);
            }

            // lastTime is the previous record regardless of day, so the first event of a day is
            // measured from the last event of the day before.
            lastTime = ts.getStartTime();
        }

        ScatterDataSet group3 = new ScatterDataSet(entries3, activity.getString(R.string.chart_scatterlabel_larger_gap));
        group3.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        group3.setColor(ContextCompat.getColor(activity, R.color.gap_large));
        group3.setScatterShapeSize(20);
        group3.setScatterShapeHoleRadius(1.3f);
        group3.setScatterShapeHoleColor(ContextCompat.getColor(activity, R.color.white));
        group3.setDrawValues(false);

        ScatterDataSet group2 = new ScatterDataSet(entries2, activity.getString(R.string.chart_scatterlabel_medium_gap));
        group2.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        group2.setColor(ContextCompat.getColor(activity, R.color.gap_medium));
        group2.setScatterShapeSize(20);
        group2.setScatterShapeHoleRadius(1.3f);
        group2.setScatterShapeHoleColor(ContextCompat.getColor(activity, R.color.white));
        group2.setDrawValues(false);

        ScatterDataSet group1 = new ScatterDataSet(entries1, activity.getString(R.string.chart_scatterlabel_smaller_gap));
        group1.setScatterShape(ScatterChart.ScatterShape.CIRCLE);
        group1.setColor(ContextCompat.getColor(activity, R.color.gap_small));
        group1.setScatterShapeSize(20);
        group1.setScatterShapeHoleRadius(1.3f);
        group1.setScatterShapeHoleColor(ContextCompat.getColor(activity, R.color.white));
        group1.setDrawValues(false);

        ArrayList dataSets = new ArrayList<>();
        // The three sets share the same hollow circle style and differ only in color and label;
        // they are added in medium, small, large order.
        dataSets.add(group2);
        dataSets.add(group1);
        dataSets.add(group3);

        return new ScatterData(dataSets);
    }

    private void loadDays(int days) {

        // Same date construction as the bar chart: for days = 7 the list runs from six days ago
        // through today.
        this.days = days;
        dates = new ArrayList();

        long oneDay = 1000 * 60 * 60 * 24;
        long unixTime = System.currentTimeMillis() - (this.days-1) * oneDay;
        for (int i=0; i<this.days; i++) {
            Date dt = new Date((i*oneDay) + unixTime);
            dates.add(AppUtils.formatDateTime(false, dt));
        }

        setupChart();
    }

}
