/*
 * Shows a vertically scrolling list of month grids below a weekday header, one
 * SKCalendarListMonthView per MonthData entry. The constructor inflates the layout and connects
 * the inner SKMessageListView to the private MonthAdapter. That adapter reads the month list and
 * the styles held in this class. configure must run before the first months are shown, because
 * width, styles and title clickability reach a month view only when the adapter creates it. Day
 * and title clicks and the list's loading callbacks are passed on to the single
 * CalendarListListener, when one is set.
 */
package com.sollelia.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.MonthData;

import util.AppUtils;

import com.sollelia.view.calendar.child.SKCalendarListMonthView;
import com.sollelia.view.message.SKMessageListView;

import java.util.List;

public class SKCalendarListView extends LinearLayout {

    private Context context;
    private MonthAdapter adapter;
    private SKMessageListView messageList;
    /**
     * Single receiver for every forwarded event. Each forwarding site checks it for null, so
     * events that come before setOnCalenderListListener is called are dropped.
     */
    private CalendarListListener calendarListener;
    /**
     * Untyped list of MonthData that the adapter reads by position; setMonths replaces it as a
     * whole.
     */
    private List months;
    private int viewWidth;
    private List dayStyles;
    private List descStyles;
    private boolean titleClickable;

    public SKCalendarListView(Context context){
        this(context,null);
    }

    public SKCalendarListView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_calendarlistview,this);

        // The adapter is an inner class, so it reads months, styles and the listener directly from
        // this view.
        adapter = new MonthAdapter();
        messageList = findViewById(R.id.messageListView);
        messageList.setAdapter(adapter);
        messageList.setClickable(false);
        messageList.setHasMoreBottomData(true);
        messageList.setOnLoadMoreDataListener(new SKMessageListView.OnLoadMoreDataListener() {
            @Override
            public void onScrollPosition(int lastItemVisiblePosition){
                if(calendarListener != null){
                    calendarListener.onLoadMoreTop(lastItemVisiblePosition);
                }
            }

            @Override
            public void onLoadMoreBottom(){
                // The bottom load is ended at once, before and regardless of the listener, so the
                // list's bottom loading state never depends on a listener being set.
                messageList.finishBottomLoading();
                if(calendarListener != null){
                    calendarListener.onRefresh();
                }
            }

            @Override
            public void onLoadMoreTop(){
                if(calendarListener != null){
                    calendarListener.onLoadMoreBottom();
                }
            }
        });
    }

    /**
     * Stores the values that new month views are built with. Month views the adapter has already
     * created keep their old values, so later calls only affect views created afterwards.
     */
    public void configure(int viewWidth, List dayStyles, List descStyles, boolean titleClickable){
        this.viewWidth = viewWidth;
        this.dayStyles = dayStyles;
        this.descStyles = descStyles;
        this.titleClickable = titleClickable;
    }

    public void setHeaderColors(int backgroundColor, int textColor){
        findViewById(R.id.headerContainer).setBackgroundColor(backgroundColor);
        ((TextView)findViewById(R.id.textViewSun)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewMon)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewTue)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewWed)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewThu)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewFri)).setTextColor(textColor);
        ((TextView)findViewById(R.id.textViewSat)).setTextColor(textColor);
    }

    /**
     * Passes the flag straight to the inner list; setMonths is what ends a top load that is in
     * progress.
     */
    public void setHaveMoreTopCalendarData(boolean haveMore){
        messageList.setHasMoreTopData(haveMore);
    }

    /**
     * Replaces the month list, redraws, then ends any top loading. A negative scrollPosition keeps
     * the current scroll. Otherwise the list jumps to that row and, if the row exists in the new
     * list, scrolls smoothly so it sits 50 dp below the top. For example, with 12 months, position
     * 3 is brought to 50 dp from the top, while position 12 only gets the jump.
     */
    public void setMonths(List months,int scrollPosition){
        int oldsize = 0;

        if(this.months != null){
            oldsize = this.months.size();
        }

        this.months = months;
        adapter.notifyDataSetChanged();
        messageList.finishTopLoading();

        if(scrollPosition >= 0){
            messageList.setSelection(scrollPosition);
            if(scrollPosition < months.size()){
                messageList.smoothScrollToPositionFromTop(scrollPosition,AppUtils.dpToPx(context,50));
            }
        }
    }

    /**
     * Adapter over months for the inner list. getItem returns the position itself rather than a
     * month, so callers must index months directly.
     */
    private class MonthAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            if(months == null)
                return 0;
            return months.size();
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {

            SKCalendarListMonthView v;

            // A new view receives the width, the styles, title clickability and a forwarding
            // listener once. A recycled view keeps these and only has its month data rebound
            // below.
            if(convertView == null){
                v = new SKCalendarListMonthView(context,viewWidth,dayStyles,descStyles);
                if(titleClickable)
                    v.setTitleYearMonthClickEnabled(true);
                convertView = v;
                v.setOnCalendarListMonthListener(new SKCalendarListMonthView.MonthListener(){
                    @Override
                    public void onDayClick(String date){
                        if(calendarListener != null){
                            calendarListener.onDayClick(date);
                        }
                    }

                    @Override
                    public void onTitleClick(int year, int month){
                        if(calendarListener != null){
                            calendarListener.onTitleClick(year,month);
                        }
                    }
                });
            }
            else{
                v = (SKCalendarListMonthView)convertView;
            }
            // Each element is cast to MonthData, so the list must hold only that type.
            v.setData((MonthData)months.get(position));
            return convertView;
        }

    }

    public void setOnCalenderListListener(CalendarListListener listener){
        calendarListener = listener;
    }

    /**
     * Callbacks for clicks and loading; the date strings are the tags that the month view set on
     * its day cells.
     */
    public interface CalendarListListener{
        void onDayClick(String index);
        void onRefresh();
        void onLoadMoreTop(int lastItemPosition);
        void onLoadMoreBottom();
        void onTitleClick(int year,int month);
    }

}
