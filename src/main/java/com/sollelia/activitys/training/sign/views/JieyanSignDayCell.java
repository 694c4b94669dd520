/*
 * A calendar-day cell that styles itself from a DayStatus state code. States 1 to 5 each pick a
 * status icon, show or hide the mark icon and the day text, and set the state text and its badge
 * background. Any other state hides the cell but keeps its space. Cases 4 and 5 hide dayText
 * without resetting its text, size or colour, so those keep earlier values until another case sets
 * them.
 */
package com.sollelia.activitys.training.sign.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import selection.DayStatus;
import util.AppUtils;

public class JieyanSignDayCell extends ConstraintLayout {
    Context context;
    ImageView statusIcon, markIcon;
    TextView dayText, stateText;

    public JieyanSignDayCell(Context context){
        super(context);
        this.context = context;

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(2131493268, this);

        statusIcon = (ImageView)findViewById(2131296930);
        markIcon = (ImageView)findViewById(2131296937);
        dayText = (TextView)findViewById(2131297613);
        stateText = (TextView)findViewById(2131297594);
        // The font is set once here. setDaysInfo only changes size and colour, so the typeface
        // stays.
        Typeface bebas = AppUtils.getBebasFont(context);
        dayText.setTypeface(bebas);
    }

    public void setDaysInfo(DayStatus dayStatus){
        // Visibility is reset first because the default branch makes the cell invisible. Without
        // this, a cell that later gets a valid state would stay hidden.
        this.setVisibility(VISIBLE);
        int status = dayStatus.getState();
        // 状态 1~5 各对应一种样式，其余状态隐藏该格
        switch(status){
            // In state 1 the day number moves to stateText and dayText shows a fixed string at
            // 12dip. Day 3 shows "D3" below it.
            case 1:
                statusIcon.setImageResource(2131689669);
                markIcon.setVisibility(GONE);
                dayText.setVisibility(VISIBLE);
                dayText.setText(2131887404);
                dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                dayText.setTextColor(ContextCompat.getColor(context, 2131099812));
                stateText.setText("D" + dayStatus.getDay());
                // A resource of 0 clears the badge background that a state 2 or 3 call may have
                // left on this cell.
                stateText.setBackgroundResource(0);
                stateText.setTextColor(ContextCompat.getColor(context, 2131099812));
                break;

            // States 2 and 3 show the day as "D"+day at 20dip. They differ only in status icon,
            // day colour and badge background.
            case 2:
                statusIcon.setImageResource(2131689670);
                markIcon.setVisibility(GONE);
                dayText.setVisibility(VISIBLE);
                dayText.setText("D" + dayStatus.getDay());
                dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                dayText.setTextColor(ContextCompat.getColor(context, 2131099812));
                stateText.setText(2131887414);
                stateText.setBackgroundResource(2131231002);
                stateText.setTextColor(ContextCompat.getColor(context, 2131099658));
                break;

            case 3:
                statusIcon.setImageResource(2131689671);
                markIcon.setVisibility(GONE);
                dayText.setVisibility(VISIBLE);
                dayText.setText("D" + dayStatus.getDay());
                dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                dayText.setTextColor(ContextCompat.getColor(context, 2131099813));
                stateText.setText(2131887414);
                stateText.setBackgroundResource(2131231003);
                stateText.setTextColor(ContextCompat.getColor(context, 2131099658));
                break;

            // States 4 and 5 use GONE for dayText, so it takes no room, and show the day in
            // stateText with no badge.
            case 4:
                statusIcon.setImageResource(2131689670);
                markIcon.setVisibility(VISIBLE);
                markIcon.setImageResource(2131689668);
                dayText.setVisibility(GONE);
                stateText.setText("D" + dayStatus.getDay());
                stateText.setBackgroundResource(0);
                stateText.setTextColor(ContextCompat.getColor(context, 2131099812));
                break;

            case 5:
                statusIcon.setImageResource(2131689672);
                markIcon.setVisibility(VISIBLE);
                markIcon.setImageResource(2131689667);
                dayText.setVisibility(GONE);
                stateText.setText("D" + dayStatus.getDay());
                stateText.setBackgroundResource(0);
                stateText.setTextColor(ContextCompat.getColor(context, 2131099812));
                break;

            default:
                // INVISIBLE rather than GONE keeps the cell's space, so the surrounding layout
                // does not shift.
                this.setVisibility(INVISIBLE);
                break;
        }
    }
}
