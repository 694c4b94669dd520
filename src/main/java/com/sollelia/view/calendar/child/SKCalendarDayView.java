/*
 * One calendar cell. It inflates a layout with a day number and a short description text and
 * applies DayStyle settings to each. Callers pass a style id with each style so the view can skip
 * restyling when the id has not changed.
 */
package com.sollelia.view.calendar.child;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollelia.R;
import com.sollelia.model.DayStyle;

public class SKCalendarDayView extends RelativeLayout {

    private TextView dayText;
    private TextView descText;
    /**
     * Id of the style last applied. -1 means none has been applied yet, so the first call with any
     * other id applies its style.
     */
    private int lastDescStyle = -1;
    private int lastDayStyle = -1;
    Context context;

    public SKCalendarDayView(Context context){
        this(context,null);
    }

    public SKCalendarDayView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_calendardayview,this);

        dayText = findViewById(R.id.dayText);
        descText = findViewById(R.id.descText);
    }

    /**
     * The number text is set on every call. The style is compared by id only, so a different
     * DayStyle passed under the same id leaves the old look. dayStyle is read only when the id
     * changes.
     */
    public void setDay(int day,int styleId,DayStyle dayStyle){
        dayText.setText(String.valueOf(day));
        // Style is only reapplied when it changes
        if(lastDayStyle != styleId){
            lastDayStyle = styleId;
            dayText.setLayoutParams(dayStyle.getLayoutParams());
            dayText.setBackgroundResource(dayStyle.getImageResource());
            dayText.setTextColor(dayStyle.getTextColor());
            dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,dayStyle.getTextSize());
            dayText.setGravity(dayStyle.getGravity());
        }
    }

    /**
     * Uses the same id check as setDay but keeps its own cache, so day styles and description
     * styles change independently.
     */
    public void setDesc(String desc,int styleId,DayStyle dayStyle){
        descText.setText(desc);

        if(lastDescStyle != styleId){
            lastDescStyle = styleId;
            descText.setLayoutParams(dayStyle.getLayoutParams());
            descText.setBackgroundResource(dayStyle.getImageResource());
            descText.setTextColor(dayStyle.getTextColor());
            descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dayStyle.getTextSize());
            descText.setGravity(dayStyle.getGravity());
        }

    }

    public void setDescVisibililty(int visibility){
        descText.setVisibility(visibility);
    }



}
