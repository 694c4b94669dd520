/*
 * Inflates one history row and fills it from a SimpleToken: ttl as the index, the day before the
 * token's value date as the start time, length as the duration, and attempts as a two-decimal
 * percentage of total.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.SimpleToken;

import java.text.DecimalFormat;
import java.util.Date;

public class HistoryCellView extends RelativeLayout {
    Context context;

    public HistoryCellView(Context context) {
        super(context);

        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_token_history_cell, this);
    }

    /**
     * Parses the string, subtracts 24*60*60*1000 = 86,400,000 ms (one day), and formats the
     * earlier date.
     */
    private String formatPreviousDate(String dateString) {
        Date date = new Date();
        date.setTime(AppUtils.parseDate(dateString).getTime() - 24 * 60 * 60 * 1000);
        return AppUtils.formatDateTime(false, date);
    }

    public void bind(SimpleToken simpleToken, int total) {
        ((TextView) findViewById(R.id.index_text)).setText(String.valueOf(simpleToken.getTtl()));
        ((TextView) findViewById(R.id.start_time_text)).setText(formatPreviousDate(simpleToken.getValue()));
        ((TextView) findViewById(R.id.duration_text)).setText(String.valueOf(simpleToken.getLength()));
        // Stays "0.00" when total is zero or negative, which avoids a division by zero. For
        // example, attempts 3 and total 8 give 3*100f/8 = 37.5, formatted as "37.50".
        String percent = "0.00";
        if (total > 0) {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            percent = decimalFormat.format(simpleToken.getAttempts() * 100f / total);
        }
        ((TextView) findViewById(R.id.percent_text)).setText(percent + context.getString(R.string.jt_items));
    }
}
