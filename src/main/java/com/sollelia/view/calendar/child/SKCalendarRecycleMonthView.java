/*
 * Draws one month as a title and a 37-cell day grid for the horizontal pager in
 * SKCalendarRecylceView. setData writes the year and month title and fills cells from the first
 * day's weekday column with CalendarDay data and styles from the two lists. It hides unused cells
 * and collapses trailing rows the month does not reach. Enabled, filled cells report their date
 * tag to the DayListener when one is set. Unlike the list row version, the title has no click
 * handling and is not repositioned.
 */
package com.sollelia.view.calendar.child;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.CalendarDay;
import com.sollelia.model.DayStyle;
import com.sollelia.model.MonthData;

import java.util.List;

public class SKCalendarRecycleMonthView extends LinearLayout {

    private Context context;
    /**
     * Style lists indexed by a day's state and its mark type; every state and mark type in the
     * data must be a valid index.
     */
    private List dayStyles;
    private List descStyles;
    private TextView titleView;
    private DayListener listener;

    public interface DayListener {
        void onDayClick(String index);
    }

    public SKCalendarRecycleMonthView(Context context,List dayStyles,List descStyles) {
        super(context);
        this.context = context;
        this.dayStyles = dayStyles;
        this.descStyles = descStyles;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_calendarrecyclemonthview,this);

        titleView = findViewById(R.id.listMonthTitle);
    }

    /**
     * Index 0 to 35 maps to day1 to day36. Any other index, including 36, falls to day37, so the
     * 37 indices of the fill loop reach every cell.
     */
    private SKCalendarDayView findDayView(int pos){
        SKCalendarDayView dayView;
        switch(pos){
            case 0:
                dayView = findViewById(R.id.day1);
                break;
            case 1:
                dayView = findViewById(R.id.day2);
                break;
            case 2:
                dayView = findViewById(R.id.day3);
                break;
            case 3:
                dayView = findViewById(R.id.day4);
                break;
            case 4:
                dayView = findViewById(R.id.day5);
                break;
            case 5:
                dayView = findViewById(R.id.day6);
                break;
            case 6:
                dayView = findViewById(R.id.day7);
                break;
            case 7:
                dayView = findViewById(R.id.day8);
                break;
            case 8:
                dayView = findViewById(R.id.day9);
                break;
            case 9:
                dayView = findViewById(R.id.day10);
                break;
            case 10:
                dayView = findViewById(R.id.day11);
                break;
            case 11:
                dayView = findViewById(R.id.day12);
                break;
            case 12:
                dayView = findViewById(R.id.day13);
                break;
            case 13:
                dayView = findViewById(R.id.day14);
                break;
            case 14:
                dayView = findViewById(R.id.day15);
                break;
            case 15:
                dayView = findViewById(R.id.day16);
                break;
            case 16:
                dayView = findViewById(R.id.day17);
                break;
            case 17:
                dayView = findViewById(R.id.day18);
                break;
            case 18:
                dayView = findViewById(R.id.day19);
                break;
            case 19:
                dayView = findViewById(R.id.day20);
                break;
            case 20:
                dayView = findViewById(R.id.day21);
                break;
            case 21:
                dayView = findViewById(R.id.day22);
                break;
            case 22:
                dayView = findViewById(R.id.day23);
                break;
            case 23:
                dayView = findViewById(R.id.day24);
                break;
            case 24:
                dayView = findViewById(R.id.day25);
                break;
            case 25:
                dayView = findViewById(R.id.day26);
                break;
            case 26:
                dayView = findViewById(R.id.day27);
                break;
            case 27:
                dayView = findViewById(R.id.day28);
                break;
            case 28:
                dayView = findViewById(R.id.day29);
                break;
            case 29:
                dayView = findViewById(R.id.day30);
                break;
            case 30:
                dayView = findViewById(R.id.day31);
                break;
            case 31:
                dayView = findViewById(R.id.day32);
                break;
            case 32:
                dayView = findViewById(R.id.day33);
                break;
            case 33:
                dayView = findViewById(R.id.day34);
                break;
            case 34:
                dayView = findViewById(R.id.day35);
                break;
            case 35:
                dayView = findViewById(R.id.day36);
                break;
            default:
                dayView = findViewById(R.id.day37);
                break;
        }
        return dayView;
    }

    /**
     * Filled cells get a date tag before this handler is attached, so the tag lookup is for a
     * bound cell. An empty date string is not reported.
     */
    private View.OnClickListener dayClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String dateTag = v.getTag().toString();
            if(!TextUtils.isEmpty(dateTag) && listener != null){
                listener.onDayClick(dateTag);
            }
        }
    };

    /**
     * Rebinds the whole page, so a recycled holder keeps nothing from the month it last showed.
     * The first day must exist, since its weekday sets the starting cell.
     */
    public void setData(MonthData data){
        String txt = data.getYear() + context.getString(R.string.year) + data.getMonth() + context.getString(R.string.month);
        titleView.setText(txt);

        int counter = 0;
        int positionMatrix = 0;
        SKCalendarDayView dayView;
        CalendarDay dayData;
        List days = data.getDays();
        // Cells before the first weekday of the month stay empty
        int firstCell = ((CalendarDay)days.get(0)).getDayOfWeek() - 1;


        // With the first day on weekday 1 nothing is blanked here; weekday 7 blanks cells 0 to 5.
        for(int i = 0;i < firstCell;i++){
            findDayView(i).setVisibility(View.INVISIBLE);
        }

        // Reset before the fill, because this view may have collapsed the rows for a previous
        // month.
        findViewById(R.id.dayRow6).setVisibility(View.VISIBLE);
        findViewById(R.id.dayRow7).setVisibility(View.VISIBLE);


        for(int n=0;n<=36;n++){
            dayView = findDayView(n);
            // Example: firstCell 5 and 31 days fill cells 5 to 35, leaving cell 36 blank and
            // positionMatrix at 35.
            if(n >= firstCell && counter < days.size()){
                dayView.setVisibility(View.VISIBLE);
                dayData = (CalendarDay)days.get(counter);
                dayView.setTag(dayData.getDate());
                dayView.setEnabled(dayData.isSelectable());
                dayView.setOnClickListener(dayClickHandler);
                // Each day state is both the cache id given to the cell and the index into
                // dayStyles.
                dayView.setDay(dayData.getDay(),dayData.getDayState(),(DayStyle)dayStyles.get(dayData.getDayState()));
                // A blank value hides the description but keeps its space, since INVISIBLE still
                // takes layout room.
                if(TextUtils.isEmpty(dayData.getValue())){
                    dayView.setDescVisibililty(View.INVISIBLE);
                }
                else{
                    dayView.setDescVisibililty(View.VISIBLE);
                    dayView.setDesc(dayData.getValue(),dayData.getMarkType(),(DayStyle)descStyles.get(dayData.getMarkType()));
                }
                counter++;
                positionMatrix = n;
            }
            else{
                dayView.setVisibility(View.INVISIBLE);
            }
        }

        // Hide the trailing rows the month does not reach
        if(positionMatrix < 35)
            findViewById(R.id.dayRow6).setVisibility(View.GONE);

        // With positionMatrix 35, as in the 31-day example, neither row is hidden; an end index
        // below 28 hides both dayRow6 and dayRow7.
        if(positionMatrix < 28)
            findViewById(R.id.dayRow7).setVisibility(View.GONE);
    }

    /**
     * Replaces any earlier listener; passing null stops day reports.
     */
    public void setOnCalendarMonthListener(DayListener listener){
        this.listener = listener;
    }
}
