/*
 * Builds one row of the record timeline. It inflates the cell layout, and bind fills it from a
 * TextStyle with a date header or divider, a time taken from label characters 11 to 16, a type
 * label, icon and optional detail chosen by the record's width, plus an edit-mode checkbox. The
 * row is Checkable through its inner checkbox, whose changes restyle the row via setChecked and
 * are then forwarded, with the checkbox as source, to the listener the adapter registers. The
 * adapter reads the record's start time back from the checkbox tag that bind sets.
 */
package com.sollelia.activitys.training.timeline.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.TierUtils;
import util.AppUtils;

import com.sollelia.R;
import com.sollelia.model.TextStyle;

import java.util.Calendar;

public class TimelineCellView extends RelativeLayout implements Checkable {
    Context context;

    TextView dateText;
    TextView typeText;
    TextView timeText;
    View divider;
    FrameLayout detailLayout;
    TextView detailText;
    RelativeLayout checkLayout;
    CheckBox checkBox;
    /**
     * Set by the owner through setOnCheckChangedListener; while null, checkbox changes only
     * restyle the row.
     */
    CompoundButton.OnCheckedChangeListener checkChangedListener;

    public TimelineCellView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_timeline, this);
        dateText = (TextView) findViewById(R.id.DateText);
        typeText = (TextView) findViewById(R.id.TypeText);
        timeText = (TextView) findViewById(R.id.TimeText);
        divider = findViewById(R.id.Divider);
        detailLayout = (FrameLayout) findViewById(R.id.DetailLayout);
        detailText = (TextView) findViewById(R.id.DetailText);
        checkLayout = (RelativeLayout) findViewById(R.id.ChkLayout);
        checkBox = (CheckBox) findViewById(R.id.Checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                setChecked(checked);
                if (checkChangedListener != null)
                    checkChangedListener.onCheckedChanged(checkBox, checked);
            }
        });
    }

    public void bind(TextStyle record, boolean showDate, boolean editMode) {
        // The tag is set before setChecked so that, on a recycled view, any listener fired by the
        // state change resolves the new record.
        checkBox.setTag(record.getStartTime());
        setChecked(record.isEnabled());
        if (editMode) {
            checkLayout.setVisibility(View.VISIBLE);
        }
        else {
            checkLayout.setVisibility(View.GONE);
        }

        if (showDate) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(record.getStartTime());
            StringBuilder dateLabel = new StringBuilder();
            // Calendar months start at zero, hence the +1; month index 2 with day 5 gives "3", the
            // month suffix, "5", the date suffix and two spaces.
            dateLabel.append((calendar.get(Calendar.MONTH)+1) + context.getString(R.string.general_month));
            dateLabel.append(calendar.get(Calendar.DATE) + context.getString(R.string.general_date));
            dateLabel.append("  ");

            // Truncating to midnight makes the comparisons below per day rather than per moment.
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Days more than two days ahead show the year instead of the weekday.
            if (calendar.getTimeInMillis() > System.currentTimeMillis() + 172800000) {
                // Both inserts go to the front, so the year number ends up before the year suffix
                // and the month text.
                dateLabel.insert(0, context.getString(R.string.general_year));
                dateLabel.insert(0, Integer.toString(calendar.get(Calendar.YEAR)));
            }
            else {
                // Show weekday label.
                dateLabel.append(AppUtils.getWeekdayLabel(context, calendar, Calendar.SHORT, true));
            }
            dateText.setText(dateLabel.toString());
            // Red marks a record whose day starts after now, meaning a later day than today.
            dateText.setTextColor(calendar.getTimeInMillis() > System.currentTimeMillis() ? Color.RED : ContextCompat.getColor(context, R.color.colorPrimary));
            dateText.setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        }
        else {
            dateText.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        // Needs labels of at least 16 characters.
        timeText.setText(record.getLabel().substring(11, 16));

        // Defaults of the general icon and no detail, overridden per width below.
        int icon = R.drawable.timeline_32;
        String detail = "";

        if (record.getWidth() == 10) {
            typeText.setText(R.string.timeline_type_assess);
            // The detail shows only the first 16 characters of the text and is skipped when the
            // text is shorter.
            if (!TextUtils.isEmpty(record.getText()) && record.getText().length() >= 16) {
                detail = String.format(context.getString(R.string.timeline_detail_assess), record.getText().substring(0, 16));
            }
        }
        else if (record.getWidth() == 11) {
            icon = R.drawable.pencil_32;
            if (record.getDepth() == 0) {
                typeText.setText(R.string.timeline_type_puzzel);

                // The failure detail appears only when both offsets are positive; otherwise the
                // row has a type but no detail.
                if (record.getOffsetX() > 0 && record.getOffsetY() > 0) {
                    detail = String.format(context.getString(R.string.timeline_detail_puzzle_fail),
                            record.getAlpha(),
                            TierUtils.getDisplayName(context, record.getOffsetX(), record.getOffsetY(), true));
                }
            }
            else {
                // Depth below alpha selects the failure label; depth equal to or above alpha
                // selects the normal one.
                if (record.getDepth() < record.getAlpha()) {
                    typeText.setText(R.string.timeline_type_draw_fail);
                } else {
                    typeText.setText(R.string.timeline_type_draw);
                }
                detail = String.format(context.getString(R.string.timeline_detail_draw), record.getDepth());
            }
        }
        else if (record.getWidth() == 12) {
            typeText.setText(R.string.timeline_type_fav);
            detail = context.getString(R.string.timeline_detail_fav) + AppUtils.formatDurationLong(context, record.getEndTime());
            icon = R.drawable.favorite_32;
        }
        else if (record.getWidth() == 13) {
            typeText.setText(R.string.timeline_type_draw_full);
            detail = context.getString(R.string.timeline_detail_draw_full) + AppUtils.formatDurationLong(context, record.getEndTime());
            icon = R.drawable.stars_32;
        }
        else if (record.getWidth() == 20) {
            // Font size 3 gets its own type and no detail; sizes 1 and 2 choose different detail
            // strings, and any other size leaves the detail empty.
            if (record.getFontSize() == 3) {
                typeText.setText(R.string.timeline_type_copy);
            }
            else {
                typeText.setText(R.string.timeline_type_read);
                if (record.getFontSize() == 1) {
                    detail = String.format(context.getString(R.string.timeline_detail_picture), record.getLineCount());
                    // The distance part is appended only when height and padding are both
                    // positive.
                    if (record.getHeight() > 0 && record.getPadding() > 0) {
                        detail += String.format(context.getString(R.string.timeline_detail_distance), record.getHeight(), record.getPadding());
                    }
                }
                else if (record.getFontSize() == 2) {
                    detail = String.format(context.getString(R.string.timeline_detail_read), record.getLineCount());
                    if (record.getHeight() > 0 && record.getPadding() > 0) {
                        detail += String.format(context.getString(R.string.timeline_detail_read_distance), record.getHeight(), record.getPadding());
                    }
                }
            }
        }
        else if (record.getWidth() == 21) {
            typeText.setText(R.string.timeline_type_analysis);
            icon = R.drawable.analysis_32;
        }
        else {
            // Unrecognised widths get no icon.
            icon = 0;
        }

        if (!TextUtils.isEmpty(detail)) {
            detailLayout.setVisibility(View.VISIBLE);
            detailText.setText(detail);
        }
        else {
            detailLayout.setVisibility(View.GONE);
        }

        // setCompoundDrawables draws with the drawable's bounds, so they are set to its minimum
        // size first.
        if (icon != 0) {
            Drawable d = ContextCompat.getDrawable(context, icon);
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            typeText.setCompoundDrawables(d, null, null, null);
        }
        else {
            typeText.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        // The guard ends the loop where checkBox.setChecked fires the inner listener, which calls
        // setChecked again with the same value.
        if (checked != checkBox.isChecked())
            checkBox.setChecked(checked);

        if (checked) {
            checkLayout.setBackgroundResource(R.color.chkLayoutChecked);
        }
        else {
            checkLayout.setBackgroundResource(R.color.chkLayoutNormal);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checkBox.isChecked());
    }

    public void setOnCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        checkChangedListener = listener;
    }
}
