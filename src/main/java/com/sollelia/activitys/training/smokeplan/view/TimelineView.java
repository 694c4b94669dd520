/*
 * Draws a vertical day timeline along the right edge: a narrow track, a highlighted band for the
 * range from setTimeRange, and tick marks with 25 hour labels to their left. The band maps an
 * 86400-unit day, padded by timeOffset above and below, onto the view height. The ticks separately
 * split the height into 26 equal rows. Neither setter calls invalidate, so a redraw has to be
 * requested after changing the range or the track width.
 */
package com.sollelia.activitys.training.smokeplan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import util.AppUtils;

/**
 * 时间轴刻度View
 */
@SuppressLint("DrawAllocation")
public class TimelineView extends View {
    //背景条颜色
    private int backgroundColor;
    private int highlightColor;

    private int trackWidth;
    private int rightPadding;
    private int shortTickLength;
    private int mediumTickLength;
    private int longTickLength;

    /**
     * Holds the AppUtils.parseTimeToSeconds result, placed on the 86400-unit day scale that onDraw
     * uses.
     */
    private int startMinutes;
    private int endMinutes;

    /**
     * This is added before scaling, which pads the day by this amount at both the top and the
     * bottom.
     */
    private int timeOffset;

    private Context context;

    public TimelineView(Context context) {
        super(context);
        initView(context);
    }

    public TimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        trackWidth = AppUtils.dpToPx(context, 5);
        rightPadding = AppUtils.dpToPx(context, 20);

        shortTickLength = AppUtils.dpToPx(context, 8);
        mediumTickLength = AppUtils.dpToPx(context, 13);
        longTickLength = AppUtils.dpToPx(context, 18);

        backgroundColor = ContextCompat.getColor(this.context, 2131099828);
        highlightColor = ContextCompat.getColor(this.context, 2131099829);
    }

    public void setTrackWidth(int trackWidth) {
        this.trackWidth = trackWidth;
    }

    /***
     * 计划默认时间范围
     *
     * @param start      开始时间
     * @param end        结束时间
     * @param timeOffset 时间偏移
     */
    public void setTimeRange(String start, String end, int timeOffset) {
        startMinutes = AppUtils.parseTimeToSeconds(start);
        endMinutes = AppUtils.parseTimeToSeconds(end);
        this.timeOffset = timeOffset;
    }

    //刻度文字
    private String[] hourLabels = {"00:00", "01:00", "02:00", "03:00", "04:00",
            "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
            "11:00", "12:00", "13:00", "14:00", "15:00", "16:00",
            "17:00", "18:00", "19:00", "20:00", "21:00", "22:00",
            "23:00", "24:00"
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        //设置背景条颜色
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setColor(backgroundColor);

        float left = getWidth() - trackWidth;
        float right = getWidth();
        //绘制背景条形状
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);

        //绘制高亮区域
        if (startMinutes > 0 || endMinutes > 0) {
            // When both values are 0 this counts as no range, and no band is drawn.
            paint.setColor(highlightColor);
            // 一天共86400秒，上下各留出偏移量
            float heightScaler = (float) getHeight() / (86400 + timeOffset * 2);

            // For example, a height of 1000 and an offset of 0 give a scale of 1000/86400, so a
            // start of 28800 lands at pixel 333.
            int startPixel = (int) ((startMinutes + timeOffset) * heightScaler);
            int endPixel = (int) ((endMinutes + timeOffset) * heightScaler);

            // A range that crosses midnight, such as start 79200 and end 21600, is drawn as two
            // bands: one from the top down to the end, and one from the start down to the bottom.
            if (endMinutes < startMinutes) {
                //绘制上方
                canvas.drawRect(left, 0, right, endPixel, paint);
                //绘制下方
                canvas.drawRect(left, startPixel, right, getHeight(), paint);

            } else {
                canvas.drawRect(left, startPixel, right, endPixel, paint);
            }
        }

        //画刻度
        paint.setColor(ContextCompat.getColor(context, 2131099649));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(AppUtils.dpToPx(context, 12));
        paint.setTypeface(AppUtils.getBebasFont(context));

        // The 25 labels plus one give 26 rows, and each row is split into 6 steps. With a height
        // of 2600, rows are 100 px and ticks come every 16.7 px.
        float rowHeight = (float) getHeight() / (hourLabels.length + 1);
        float columHeight = rowHeight / 6;

        int lineTextPadding = AppUtils.dpToPx(context, 5);
        int textHeight = AppUtils.dpToPx(context, 4);
        for (int i = 0; i < hourLabels.length + 1; i++) {
            float left2 = i * rowHeight;
            for (int j = 0; j < 6; j++) {
                // 最后一个小时之后不再画整点刻度
                if (j == 5 && i == hourLabels.length) {
                    // In the last row i is 25, and j 5 would read past the 25 labels, so that row
                    // ends after five ticks.
                    break;
                }
                left2 += columHeight;
                float right2 = getWidth() - rightPadding;
                int dayperLength;
                // Tick j sits (j+1) steps into row i. So j 5 lands on the row end with a long tick
                // and label i, and j 2 lands halfway between two labels with a medium tick. Label
                // i is at y = (i+1) × rowHeight, so "00:00" sits one row below the top.
                if (j == 2) {
                    dayperLength = mediumTickLength;
                } else if (j == 5) {
                    dayperLength = longTickLength;
                } else {
                    dayperLength = shortTickLength;
                }
                right2 = right2 - dayperLength;

                canvas.drawLine(right2, left2, getWidth() - rightPadding, left2, paint);
                if (j == 5) {
                    // The text is right-aligned and ends lineTextPadding to the left of the tick,
                    // and textHeight moves the baseline down so the text sits near the line.
                    canvas.drawText(hourLabels[i], right2 - lineTextPadding, left2 + textHeight, paint);
                }
            }
        }
    }
}
