/*
 * Shows months as horizontal pages, one SKCalendarRecycleMonthView per MonthData, with a
 * PagerSnapHelper so that a fling settles on a single month. Each page is made as wide as this
 * view, using the width recorded in onSizeChanged at the moment the holder is created. The adapter
 * reads the package-visible months field and the style lists held here.
 */
package com.sollelia.view.calendar;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.sollelia.model.MonthData;

import com.sollelia.view.calendar.child.SKCalendarRecycleMonthView;

import java.util.List;

public class SKCalendarRecylceView extends RecyclerView {

    private Context context;
    MonthAdapter adapter;
    List months;
    private int itemWidth;
    private List dayStyles;
    private List descStyles;


    public SKCalendarRecylceView(Context context) {
        super(context);
        this.context = context;
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);
        adapter =  new MonthAdapter();
        setAdapter(adapter);

        // Snapping to one child at a time, combined with full-width items, makes each scroll stop
        // on a whole month.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(this);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only holders created after this point get the new width; existing pages keep the width
        // already set in their layout params.
        itemWidth = w;
    }

    public void setOnCalenderRecycleListener(RecycleListener listener){
        // The listener is not stored
    }

    class MonthAdapter extends Adapter<MonthAdapter.MonthViewHolder> {

        class MonthViewHolder extends ViewHolder {

            SKCalendarRecycleMonthView monthView;

            public MonthViewHolder(SKCalendarRecycleMonthView skCalendarMonthView) {
                super(skCalendarMonthView);
                this.monthView = skCalendarMonthView;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MonthViewHolder holder, int position) {
            bind(holder,position);
        }

        @NonNull
        @Override
        public MonthViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The month view receives the style lists as they are at creation time; later changes
            // are not passed to existing pages.
            SKCalendarRecycleMonthView view = new SKCalendarRecycleMonthView(context,dayStyles,descStyles);
            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth,ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOnCalendarMonthListener(new SKCalendarRecycleMonthView.DayListener() {
                @Override
                public void onDayClick(String index) {
                    // Day clicks are not forwarded
                }
            });
            return new MonthViewHolder(view);
        }

        @Override
        public int getItemCount() {
            if(months == null)
                return 0;
            return months.size();
        }

        public void bind(MonthViewHolder holder, int position) {
            // Holders are reused across positions, so each bind rewrites the whole month grid.
            holder.monthView.setData((MonthData)months.get(position));
        }
    }

    public interface RecycleListener{
    }
}
