/*
 * Shows a bar chart of daily quantities over the last N days, plus labels for total, cost and
 * remaining amounts. onCreateView binds the views and calls loadDays, but only when the state's
 * schema version is 2. loadDays builds the date strings, queries SmokeQtyDao for that range, fills
 * the labels and passes the rows to setupChart. setupChart styles the axes and limit line, then
 * calls createBarData, which places each row on the x slot of its matching date. The days field
 * and the dates list are written in loadDays and read by both chart methods and the x-axis
 * formatter, so loadDays has to run before them.
 */
package app.chart;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollelia.R;
import app.db.SmokeQtyDao;
import app.sync.DisplayFragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.sollelia.model.TimedValue;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import app.chart.format.ValueFormatter;

import util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DailyBarChartFragment extends DisplayFragment {

    /**
     * Bundle key for the number of days to show; onCreateView falls back to 7 when it is absent.
     */
    public static String SHOW_DAYS_ARG = "showdays";

    private BarChart barChart;

    private TextView totalLabel, costLabel, remainingLabel, remainingCostLabel, remainingScoreLabel;

    private int days;

    private final float defaultTextSize = 10f;

    private final float defaultLineWidth = 1f;

    /**
     * Date strings from oldest to today, one per day; the date at index i is drawn at x = i + 1.
     */
    private List dates;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bar_chart, parent, false);

        barChart = view.findViewById(R.id.bar_chart);

        totalLabel = view.findViewById(R.id.total_qty);
        costLabel = view.findViewById(R.id.total_cost);
        remainingLabel = view.findViewById(R.id.remaining_qty);
        remainingCostLabel = view.findViewById(R.id.remaining_cost);
        remainingScoreLabel = view.findViewById(R.id.remaining_score);

        Typeface font = AppUtils.getBebasFont(activity);
        totalLabel.setTypeface(font);
        costLabel.setTypeface(font);
        remainingLabel.setTypeface(font);
        remainingCostLabel.setTypeface(font);
        remainingScoreLabel.setTypeface(font);

        TextView totalTitle = view.findViewById(R.id.total_qty_title);
        totalTitle.setText(R.string.stat_total_title);

        TextView costTitle = view.findViewById(R.id.total_cost_title);
        costTitle.setText(R.string.stat_cost_title);

        TextView remainingTitle = view.findViewById(R.id.remaining_qty_title);
        remainingTitle.setText(R.string.stat_remaining_title);

        TextView remainingCostTitle = view.findViewById(R.id.remaining_cost_title);
        remainingCostTitle.setText(R.string.stat_remaining_cost_title);

        TextView remainingScoreTitle = view.findViewById(R.id.remaining_score_title);
        remainingScoreTitle.setText(R.string.stat_score_remaining_title);

        // With any other schema version nothing is loaded, so the labels and chart stay as
        // inflated.
        if (app.getState().getSchemaVersion() == 2) {

            int tmpDays = getArguments().getInt(SHOW_DAYS_ARG, 7);
            loadDays(tmpDays);
        }

        return view;
    }

    /**
     * Sets the y range from the largest daily value and draws qtyLimit as a dashed limit line.
     * endBeforeLimit takes the first row's value only when that row falls on the first shown date.
     * endAfterLimit takes the last row's value only when it falls on the last date. Otherwise both
     * stay 0.
     */
    private void setupChart(int qtyLimit, List smokeQtys) {

        int max = 0, endBeforeLimit = 0, endAfterLimit = 0;

        for (int i=0; i<smokeQtys.size(); i++) {

            TimedValue value = (TimedValue)smokeQtys.get(i);
            max = Math.max(value.getSequence(), max);

            if ((i == 0) && (value.getLabel().equals(dates.get(0)))) {

                endBeforeLimit = value.getSequence();
            }

            if (i == (smokeQtys.size() - 1) && (value.getLabel().equals(dates.get(dates.size() - 1)))) {
                endAfterLimit = value.getSequence();
            }
        }

        barChart.getDescription().setEnabled(false);
        barChart.setDrawGridBackground(false);
        barChart.setDrawBarShadow(false);
        barChart.setHighlightFullBarEnabled(false);
        barChart.setTouchEnabled(false);
        barChart.setDragEnabled(false);

        barChart.getLegend().setEnabled(false);

        barChart.getAxisRight().setEnabled(false);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setGranularity(1f);
        yAxisLeft.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        yAxisLeft.setTextSize(defaultTextSize);
        yAxisLeft.setXOffset(AppUtils.dpToPx(activity, 3));

        yAxisLeft.setAxisLineColor(ContextCompat.getColor(activity, R.color.default_grid));
        yAxisLeft.setAxisLineWidth(defaultLineWidth);

        if (qtyLimit > 0) {

            LimitLine limitLine = new LimitLine(qtyLimit, activity.getString(R.string.chart_label_limit));
            limitLine.setLineWidth(1f);
            limitLine.enableDashedLine(10f, 10f, 0f);
            limitLine.setLineColor(ContextCompat.getColor(activity, R.color.limit_lines));
            limitLine.setTextColor(ContextCompat.getColor(activity, R.color.limit_lines));
            limitLine.setTextSize(defaultTextSize);

            // The label moves when an edge bar is at the limit or one above it. If the first day's
            // bar is in that band, the label goes to the right top, or to the left bottom when the
            // last day's bar is in the band too; otherwise it stays at the left top. For example,
            // limit 10 with a first bar of 11 and a last bar of 4 gives RIGHT_TOP.
            int diff = endBeforeLimit - qtyLimit;

            if (diff >= 0 && diff <= 1) {

                diff = endAfterLimit - qtyLimit;

                if (diff >= 0 && diff <= 1) {

                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                }else{

                    limitLine.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
                }

            }else{

                limitLine.setLabelPosition(LimitLine.LimitLabelPosition.LEFT_TOP);
            }

            yAxisLeft.addLimitLine(limitLine);

        }else{

            // With no positive limit, any line left from an earlier setup is cleared.
            yAxisLeft.removeAllLimitLines();
        }

        // Leaves headroom above the higher of limit and data: limit 20 with max 18 gives an axis
        // maximum of 22, and limit 10 with max 14 gives 15.
        if (qtyLimit >= max && qtyLimit > 15) {
            yAxisLeft.setAxisMaximum(qtyLimit + 2);
        }else{
            yAxisLeft.setAxisMaximum(Math.max(qtyLimit, max) + 1);
        }

        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Bars sit at x = 1..days, so the axis runs from 0.5 to days + 0.5 to keep half a slot
        // free on each side.
        xAxis.setAxisMinimum(0.5f);
        xAxis.setLabelCount(days);
        xAxis.setLabelRotationAngle(330.f);

        xAxis.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
        xAxis.setTextSize(defaultTextSize);
        xAxis.setAxisLineColor(ContextCompat.getColor(activity, R.color.default_grid));
        xAxis.setAxisLineWidth(defaultLineWidth);

        xAxis.setValueFormatter(new ValueFormatter() {

            @Override
            public String formatValue(float value) {

                // Maps x value v back to dates[v - 1]; values outside 1..dates.size() get no
                // label.
                if (value > 0 && value <= dates.size()) {

                    return AppUtils.formatShortDate(activity, (String)dates.get((int)value - 1));
                }

                return "";
            }
        });

        // since bar entry start at value 1
        xAxis.setAxisMaximum(days + 0.5f);

        BarData data = createBarData(qtyLimit, smokeQtys);
        data.setBarWidth(0.6f);
        barChart.setData(data);
        barChart.invalidate();
    }

    /**
     * Builds one data set with a bar for each row whose label matches a shown date, found by
     * linear search; rows for other dates are dropped. A bar's color, also used for its value
     * text, is the success color when the value is at or below qtyLimit and the failed color
     * otherwise. With qtyLimit 0, every positive day is therefore drawn as failed.
     */
    private BarData createBarData(int qtyLimit, List smokeQtys) {

        ArrayList<BarEntry> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (TimedValue sq : (List<TimedValue>)smokeQtys) {

            int idx = -1;
            for (int i=0; i<dates.size(); i++) {

                if (sq.getLabel().equals(dates.get(i))) {
                    idx = i;
                    break;
                }
            }

            if (idx >= 0) {

                values.add(new BarEntry((idx + 1), sq.getSequence()));

                if (qtyLimit >= sq.getSequence()) {

                    colors.add(ContextCompat.getColor(activity, R.color.limit_success));
                }else{

                    colors.add(ContextCompat.getColor(activity, R.color.limit_failed));
                }
            }
        }

        BarDataSet ds = new BarDataSet(values, activity.getString(R.string.chart_title));
        // colors was filled in the same order as values, so colors[i] belongs to entry i.
        ds.setColors(colors);
        ds.setValueTextColors(colors);
        ds.setValueTextSize(defaultTextSize);
        ds.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        ds.setAxisDependency(YAxis.AxisDependency.LEFT);

        ds.setValueFormatter(new ValueFormatter() {

            @Override
            public String formatValue(float value) {

                // Values are shown as whole numbers by truncating the float.
                return String.valueOf((int)value);
            }
        });

        return new BarData(ds);
    }

    /**
     * Must run after the views are bound, since it writes to the labels and then calls setupChart.
     */
    private void loadDays(int days) {

        this.days = days;
        dates = new ArrayList();

        // Dates step back from now in 24-hour steps. For days = 7 the list holds the day six days
        // ago through today, formatted with AppUtils.formatDateTime(false, ...).
        long oneDay = 1000 * 60 * 60 * 24;
        long unixTime = System.currentTimeMillis() - (this.days-1) * oneDay;
        for (int i=0; i<this.days; i++) {
            Date dt = new Date((i*oneDay) + unixTime);
            dates.add(AppUtils.formatDateTime(false, dt));
        }

        SmokeQtyDao dao = new SmokeQtyDao(activity);
        // Queries from the first to the last date string; each row's getSequence value is added to
        // total.
        List smokeQtys = dao.listSmokeQtysInRange((String)dates.get(0), (String)dates.get(dates.size()-1), false);

        int total = 0;
        for (int i=0; i<smokeQtys.size(); i++) {

            TimedValue sq = (TimedValue)smokeQtys.get(i);
            total += sq.getSequence();
        }

        totalLabel.setText(String.valueOf(total));

        /*Find cost consumed*/
        if (app.getPlan().getDurationSeconds() > 0) {

            // Cost is total times the measurement's average divided by 20; total 40 with an
            // average of 5 gives 10.00.
            float cost = (total * app.getMeasurement().getAverage() / 20f);
            DecimalFormat dcf = new DecimalFormat("0.00");
            costLabel.setText(dcf.format(cost));

            /*Find remaining*/
            int remaining = (smokeQtys.size() * app.getPlan().getDurationSeconds()) - total;
            // remaining is the plan value times the number of returned rows, minus total: 3 rows,
            // a plan value of 10 and a total of 27 leave 3. A negative result turns the three
            // remaining labels the failed color below.
            remainingLabel.setText(String.valueOf(remaining));

            dcf = new DecimalFormat("0.00");
            remainingCostLabel.setText(dcf.format(remaining * app.getMeasurement().getAverage() / 20f));

            dcf = new DecimalFormat("0.0");
            // The score is remaining times the measurement's deviation, shown with one decimal.
            remainingScoreLabel.setText(dcf.format(remaining * app.getMeasurement().getDeviation()));

            if (remaining >= 0) {

                remainingLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_success));
                remainingCostLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_success));
                remainingScoreLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_success));

            }else{

                remainingLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_failed));
                remainingCostLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_failed));
                remainingScoreLabel.setTextColor(ContextCompat.getColor(activity, R.color.limit_failed));
            }

        }else{

            // Without a positive plan value, the cost and remaining labels show zeros in the
            // secondary color. Total is still shown, and the chart is still drawn with qtyLimit 0.
            costLabel.setText("0.00");
            remainingLabel.setText("0");
            remainingCostLabel.setText("0.00");
            remainingScoreLabel.setText("0.0");

            remainingLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
            remainingCostLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
            remainingScoreLabel.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
        }

        // The same plan value used for the remaining figures becomes the chart's limit.
        setupChart(app.getPlan().getDurationSeconds(), smokeQtys);
    }

}
