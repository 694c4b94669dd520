/*
 * Draws one month as a title plus a grid of 37 day cells; SKCalendarListView uses it as a list
 * row. setData places the title over the weekday column of the first day. It then fills cells from
 * that column onward with CalendarDay data and with styles taken from the two style lists, hides
 * the remaining cells and collapses unused trailing rows. Taps on enabled cells report the cell's
 * date tag to the one MonthListener. Taps on the title, which starts disabled, report the year and
 * month last passed to setData.
 */
package com.sollelia.view.calendar.child;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.CalendarDay;
import com.sollelia.model.DayStyle;
import com.sollelia.model.MonthData;

import java.util.List;

public class SKCalendarListMonthView extends LinearLayout {

    private Context context;
    private List dayStyles;
    private List descStyles;
    /**
     * Full width of the row in pixels, passed in rather than measured; used to work out the title
     * margin.
     */
    private int width;
    private TextView titleView;
    private MonthListener listener;
    /**
     * Fixed title width of 100 dp, converted to pixels, used to centre the title over a column.
     */
    final int titleWidth;
    private int titleYear;
    private int titleMonth;


    public interface MonthListener {
        void onDayClick(String index);
        void onTitleClick(int year,int month);
    }

    public SKCalendarListMonthView(Context context, int width,List dayStyles,List descStyles) {
        super(context);
        this.context = context;
        this.width = width;
        this.dayStyles = dayStyles;
        this.descStyles = descStyles;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_calendarlistmonthview,this);

        titleView = findViewById(R.id.listMonthTitle);
        titleWidth = AppUtils.dpToPx(context,100);
        titleView.setEnabled(false);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onTitleClick(titleYear,titleMonth);
                }
            }
        });
    }

    /**
     * Maps a grid index to a cell: 0 to 35 give day1 to day36, and any other value, including 36,
     * gives day37.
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
     * One handler shared by all cells. Only cells filled in setData get it, and each of those has
     * a date tag set first. An empty date string is not reported.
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
     * Rebinds every cell and both optional rows, so a reused row shows nothing from its previous
     * month. Expects at least one day, and style lists that can be indexed by every day state and
     * mark type in the data.
     */
    public void setData(MonthData data){

        titleYear = data.getYear();
        titleMonth = data.getMonth();

        LinearLayout.LayoutParams lp = (LayoutParams)titleView.getLayoutParams();
        // getDayOfWeek is treated as 1 to 7, with 1 the first grid column.
        int startPos = ((CalendarDay)data.getDays().get(0)).getDayOfWeek();

        // Align the title above the column of the first day
        if(startPos == 1){
            // The first and last columns pin the title to an edge with a 5 dp inset instead of
            // centring it, so it stays inside the row.
            lp.leftMargin = AppUtils.dpToPx(context,5);
            titleView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        }
        else if(startPos == 7){
            lp.leftMargin = width - titleWidth - AppUtils.dpToPx(context,5);
            titleView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        }
        else{
            // Middle columns centre the title on the centre of the column. Example: width 700 px
            // and titleWidth 300 px give dayWidth 100. For startPos 3 the margin is 300 - 50 - 150
            // = 100, so the title spans 100 to 400 with its middle at 250, the centre of column 3.
            int dayWidth = width/7;
            lp.leftMargin = dayWidth*startPos - (dayWidth/2) - (titleWidth/2);
            titleView.setGravity(Gravity.CENTER);
        }
        titleView.setLayoutParams(lp);

        // Year and month are joined with the localized year and month suffix strings.
        String txt = data.getYear() + context.getString(R.string.year) + data.getMonth() + context.getString(R.string.month);
        titleView.setText(txt);

        int counter = 0;
        int positionMatrix = 0;
        SKCalendarDayView dayView;
        CalendarDay dayData;
        List days = data.getDays();
        // Cells before the first weekday of the month stay empty
        int firstCell = ((CalendarDay)days.get(0)).getDayOfWeek() - 1;


        // Example: a first day with getDayOfWeek 4 gives firstCell 3, so cells 0 to 2 are blank.
        for(int i = 0;i < firstCell;i++){
            findDayView(i).setVisibility(View.INVISIBLE);
        }

        // Both rows are shown again first, because a reused view may have hidden them for a
        // shorter month.
        findViewById(R.id.dayRow6).setVisibility(View.VISIBLE);
        findViewById(R.id.dayRow7).setVisibility(View.VISIBLE);


        for(int n=0;n<=36;n++){
            dayView = findDayView(n);
            // Cells are filled in order until the days run out. Days beyond the 37 - firstCell
            // cells that remain are not drawn.
            if(n >= firstCell && counter < days.size()){
                dayView.setVisibility(View.VISIBLE);
                dayData = (CalendarDay)days.get(counter);
                dayView.setTag(dayData.getDate());
                dayView.setEnabled(dayData.isSelectable());
                dayView.setOnClickListener(dayClickHandler);
                // The day state is both the style id for the cell's cache and the index into
                // dayStyles; the mark type plays the same role for descStyles.
                dayView.setDay(dayData.getDay(),dayData.getDayState(),(DayStyle)dayStyles.get(dayData.getDayState()));
                if(TextUtils.isEmpty(dayData.getValue())){
                    dayView.setDescVisibililty(View.INVISIBLE);
                }
                else{
                    dayView.setDescVisibililty(View.VISIBLE);
                    dayView.setDesc(dayData.getValue(),dayData.getMarkType(),(DayStyle)descStyles.get(dayData.getMarkType()));
                }
                counter++;
                // Ends as the grid index of the last filled cell.
                positionMatrix = n;
            }
            else{
                dayView.setVisibility(View.INVISIBLE);
            }
        }

        // Hide the trailing rows the month does not reach
        if(positionMatrix < 35)
            findViewById(R.id.dayRow6).setVisibility(View.GONE);

        // Example: 30 days starting at firstCell 3 end at index 32, which hides dayRow6 but keeps
        // dayRow7; an end index below 28 hides both rows.
        if(positionMatrix < 28)
            findViewById(R.id.dayRow7).setVisibility(View.GONE);
    }

    public void setOnCalendarListMonthListener(MonthListener listener){
        this.listener = listener;
    }

    /**
     * Title clicks reach the listener only after this call enables the title, since the
     * constructor disables it.
     */
    public void setTitleYearMonthClickEnabled(boolean isEnabled){
        titleView.setEnabled(isEnabled);
    }
}
