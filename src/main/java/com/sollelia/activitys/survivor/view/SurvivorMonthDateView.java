/*
 * Lays out one calendar month as a label plus a grid of 37 day cells and fills it from a list of
 * ViewConfig items, one per day. setData reads the first item to find the column, 1 to 7, where
 * the month starts. It then places and fills the month label, hides the leading cells and walks
 * the cells in order, binding one item to each. Cells whose item has a positive getGapSize are
 * clickable and carry that value as a tag, which the shared click listener passes as the
 * "survivorid" extra to SurvivorMessageActivity. The constructor needs the full pixel width of the
 * grid, because label placement is computed from it.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.activitys.survivor.SurvivorMessageActivity;

import java.util.List;

import app.config.ViewConfig;

public class SurvivorMonthDateView extends LinearLayout {
    Context context;
    /**
     * Total width of the grid in pixels, as passed to the constructor; divided by 7 to get the
     * width of one column.
     */
    int width;
    TextView monthLabel;
    /**
     * Width of the month label, 100dp converted to pixels; used to centre or right-align the label
     * through its left margin.
     */
    final int labelWidth;
    public SurvivorMonthDateView(Context c, int w) {
        super(c);
        context = c;
        width = w;
        LayoutInflater mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(2131493089, this);
        monthLabel = (TextView) findViewById(2131296272);
        labelWidth = AppUtils.dpToPx(c, 100);
    }

    /**
     * Maps a cell index, counted across the grid from 0, to its day view; index 36, and any index
     * outside 0 to 35, falls to the default cell.
     */
    private SurvivorDayDateView getDayView(int i)
    {
        switch(i)
        {
            case 0: return (SurvivorDayDateView) findViewById(2131297353);
            case 1: return (SurvivorDayDateView) findViewById(2131297354);
            case 2: return (SurvivorDayDateView) findViewById(2131297365);
            case 3: return (SurvivorDayDateView) findViewById(2131297376);
            case 4: return (SurvivorDayDateView) findViewById(2131297384);
            case 5: return (SurvivorDayDateView) findViewById(2131297385);
            case 6: return (SurvivorDayDateView) findViewById(2131297386);
            case 7: return (SurvivorDayDateView) findViewById(2131297387);
            case 8: return (SurvivorDayDateView) findViewById(2131297388);
            case 9: return (SurvivorDayDateView) findViewById(2131297389);
            case 10: return (SurvivorDayDateView) findViewById(2131297355);
            case 11: return (SurvivorDayDateView) findViewById(2131297356);
            case 12: return (SurvivorDayDateView) findViewById(2131297357);
            case 13: return (SurvivorDayDateView) findViewById(2131297358);
            case 14: return (SurvivorDayDateView) findViewById(2131297359);
            case 15: return (SurvivorDayDateView) findViewById(2131297360);
            case 16: return (SurvivorDayDateView) findViewById(2131297361);
            case 17: return (SurvivorDayDateView) findViewById(2131297362);
            case 18: return (SurvivorDayDateView) findViewById(2131297363);
            case 19: return (SurvivorDayDateView) findViewById(2131297364);
            case 20: return (SurvivorDayDateView) findViewById(2131297366);
            case 21: return (SurvivorDayDateView) findViewById(2131297367);
            case 22: return (SurvivorDayDateView) findViewById(2131297368);
            case 23: return (SurvivorDayDateView) findViewById(2131297369);
            case 24: return (SurvivorDayDateView) findViewById(2131297370);
            case 25: return (SurvivorDayDateView) findViewById(2131297371);
            case 26: return (SurvivorDayDateView) findViewById(2131297372);
            case 27: return (SurvivorDayDateView) findViewById(2131297373);
            case 28: return (SurvivorDayDateView) findViewById(2131297374);
            case 29: return (SurvivorDayDateView) findViewById(2131297375);
            case 30: return (SurvivorDayDateView) findViewById(2131297377);
            case 31: return (SurvivorDayDateView) findViewById(2131297378);
            case 32: return (SurvivorDayDateView) findViewById(2131297379);
            case 33: return (SurvivorDayDateView) findViewById(2131297380);
            case 34: return (SurvivorDayDateView) findViewById(2131297381);
            case 35: return (SurvivorDayDateView) findViewById(2131297382);
            default: return (SurvivorDayDateView) findViewById(2131297383);
        }
    }

    /**
     * A null or empty list returns at once, so whatever was bound before stays shown. Items are
     * expected in day order, with the first item's getPageHeight holding the start column, 1 to 7.
     */
    public void setData(List<ViewConfig> items)
    {
        if (items == null || items.size() == 0) return;
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) monthLabel.getLayoutParams();
        int month_position = items.get(0).getPageHeight();
        if (month_position == 1) //we have first one
        {
            p.leftMargin = AppUtils.dpToPx(context, 5);
            monthLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        }
        else if (month_position == 7) //we have the last on
        {
            // Right-aligns the label so that its right edge sits 5dp inside the right end of the
            // grid.
            p.leftMargin = width - labelWidth - AppUtils.dpToPx(context, 5) ;
            monthLabel.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
        }
        else
        {
            // Otherwise the label is centred over the start column: with width 700, labelWidth 200
            // and position 3, a column is 100 wide, its centre is at 3*100 - 50 = 250, and the
            // margin is 250 - 100 = 150.
            int date_width = width/7;
            p.leftMargin = month_position * date_width - date_width/2 - labelWidth/2;
            monthLabel.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER_HORIZONTAL);
        }

        // The margin change takes effect only once the params are set back on the label.
        monthLabel.setLayoutParams(p);
        //Now we need to set the month label
        monthLabel.setText(items.get(0).getRowHeight()  + context.getString(2131886989) +
                items.get(0).getColumnCount()  + context.getString(2131886897));

        // Example: a start position of 3 gives 2 blank cells, so the first day lands in cell 2.
        int invisibles = items.get(0).getPageHeight()  - 1; // cells before the first day stay invisible
        int idx = 0;
        for (idx = 0; idx < invisibles; idx++) getDayView(idx).setVisibility(INVISIBLE);

        // Both views are reset to visible on every call, so a month that needs them shows them
        // even after an earlier, shorter month hid them.
        findViewById(2131296397).setVisibility(View.VISIBLE);
        findViewById(2131296398).setVisibility(View.VISIBLE);
        int new_idx_items = 0;
        int idx_for_days = 0;
        // Visits all 37 cells; cells before the start column and cells past the last item are set
        // INVISIBLE, which keeps their space in the grid.
        for (idx = 0; idx <= 36; idx++)
        {
            SurvivorDayDateView v = getDayView(idx);
            if (idx < invisibles || new_idx_items >= items.size()) v.setVisibility(INVISIBLE);
            else {
                v.setVisibility(VISIBLE);
                ViewConfig config = items.get(new_idx_items);
                // Status stays 0 when getGapSize is not positive; otherwise a getMaxItems of 0, 1
                // or anything else maps to 1, 2 or 3.
                int status = 0;
                if (config.getGapSize() > 0)
                {
                    if (config.getMaxItems() == 0) status = 1;
                    else if (config.getMaxItems() == 1) status = 2;
                    else status = 3;
                }
                if (config.getGapSize() == 222)
                {
                    Log.d("smoke", "user status=" + config.getPadding());
                }
                v.update(config.getPageWidth(), config.getGapSize(), config.getScale(), status, config.getPadding() );
                // Only cells with a positive getGapSize get the tag and the click listener and are
                // enabled; all other cells are disabled.
                if (config.getGapSize() > 0)
                {
                    v.setTag(config.getGapSize());
                    v.setOnClickListener(clickListener);
                    v.setEnabled(true);
                }
                else{
                    v.setEnabled(false);
                }
                // Keeps the index of the last filled cell, which decides below which of the two
                // views to hide.
                idx_for_days = idx;
                new_idx_items++;
            }
        }
        // Example: start position 3 with 30 items fills cells 2 to 31, so idx_for_days is 31; the
        // view checked against 35 is hidden and the one checked against 28 stays.
        if (idx_for_days < 35) findViewById(2131296398).setVisibility(View.GONE);
        if (idx_for_days < 28) findViewById(2131296397).setVisibility(View.GONE);
    }
    /**
     * Reads back the tag set in setData; a missing or non-Integer tag leaves date at 0, and then
     * no activity is started.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int date = 0;
            if (v.getTag() instanceof Integer) date = Integer.parseInt(v.getTag().toString());

            if (date > 0) {
                Intent intent = new Intent();
                intent.putExtra("survivorid", date);
                intent.setClass(context, SurvivorMessageActivity.class);
                context.startActivity(intent);
            }
        }
    };


}
