/*
 * Shows a row with a title, a subtitle and four clickable color frames, indexed 0–3, of which one
 * is selected. Frame clicks and bind both go through setSelectedColor. It marks the chosen frame
 * (disabled, narrow padding) and resets the rest. It colors the title and subtitle with a theme
 * color for 1–3, or with the row's defaultColor for 0 and any other index. selectedColor holds the
 * current index and getSelectedColor exposes it.
 */
package com.sollelia.activitys.survivor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import util.AppUtils;

import com.sollelia.R;

public class ListColorCellView extends RelativeLayout {
    private Context context;
    private TextView titleText;
    private TextView subtitleText;
    private FrameLayout colorFrame0;
    private FrameLayout colorFrame1;
    private FrameLayout colorFrame2;
    private FrameLayout colorFrame3;
    /**
     * -1 stands for no selection applied yet. It is compared against each new index so that a
     * repeated selection is skipped.
     */
    private int selectedColor = -1;
    /**
     * The selected frame gets 2 dp of padding and unselected frames get 7 dp, so the selected
     * frame's content is drawn larger inside the same frame.
     */
    private final int selectedPadding;
    private final int unselectedPadding;
    /**
     * Holds a color resource id, not a color value, and is always resolved through
     * ContextCompat.getColor.
     */
    private int defaultColor;

    public ListColorCellView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_list_color_cell, this);

        colorFrame1 = findViewById(R.id.color_1);
        colorFrame3 = findViewById(R.id.color_3);
        colorFrame2 = findViewById(R.id.color_2);
        colorFrame0 = findViewById(R.id.color_0);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);

        selectedPadding = AppUtils.dpToPx(this.context, 2f);
        unselectedPadding = AppUtils.dpToPx(this.context, 7f);

        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Maps each frame's id to its index. Clicks from any other id are ignored.
                switch (view.getId()) {
                    case R.id.color_1:
                        setSelectedColor(1);
                        break;
                    case R.id.color_2:
                        setSelectedColor(2);
                        break;
                    case R.id.color_3:
                        setSelectedColor(3);
                        break;
                    case R.id.color_0:
                        setSelectedColor(0);
                        break;
                }
            }
        };

        colorFrame1.setOnClickListener(clickListener);
        colorFrame2.setOnClickListener(clickListener);
        colorFrame3.setOnClickListener(clickListener);
        colorFrame0.setOnClickListener(clickListener);
    }

    /**
     * Disabling the selected frame stops it from receiving further clicks until another frame is
     * chosen.
     */
    private void applyFrameState(FrameLayout frameLayout, boolean selected) {
        if (selected) {
            frameLayout.setEnabled(false);
            frameLayout.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        } else {
            frameLayout.setEnabled(true);
            frameLayout.setPadding(unselectedPadding, unselectedPadding, unselectedPadding, unselectedPadding);
        }
    }

    private void setSelectedColor(int index) {
        // This early return also skips the text recolor. bind() resets selectedColor first, so
        // it always applies the current defaultColor.
        if (selectedColor == index) {
            return;
        }

        selectedColor = index;

        applyFrameState(colorFrame1, index == 1);
        applyFrameState(colorFrame2, index == 2);
        applyFrameState(colorFrame3, index == 3);
        applyFrameState(colorFrame0, index == 0);
        // Indexes 1, 2 and 3 use fixed theme colors. Index 0 and any other value fall through to
        // the row's defaultColor.
        switch (index) {
            case 1:
                titleText.setTextColor(ContextCompat.getColor(context, R.color.rich_theme));
                subtitleText.setTextColor(ContextCompat.getColor(context, R.color.rich_theme));
                break;
            case 2:
                titleText.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
                subtitleText.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
                break;
            case 3:
                titleText.setTextColor(ContextCompat.getColor(context, R.color.meme_theme));
                subtitleText.setTextColor(ContextCompat.getColor(context, R.color.meme_theme));
                break;
            default:
                titleText.setTextColor(ContextCompat.getColor(context, defaultColor));
                subtitleText.setTextColor(ContextCompat.getColor(context, defaultColor));
                break;
        }
    }

    /**
     * indexResId is a string resource for the caption, and defaultColor is a color resource used
     * both as the index_view background and as the fallback text color. selectedColor is the frame
     * index to show as chosen.
     */
    public void bind(int indexResId, int defaultColor, int selectedColor, String title, String subTitle) {
        this.defaultColor = defaultColor;

        ((TextView) findViewById(R.id.caption_text)).setText(indexResId);
        titleText.setText(title);
        subtitleText.setText(subTitle);

        findViewById(R.id.index_view).setBackgroundColor(ContextCompat.getColor(context, defaultColor));
        this.selectedColor = -1;
        setSelectedColor(selectedColor);
    }

    /**
     * Returns the index last applied by a click or by bind.
     */
    public int getSelectedColor() {
        return selectedColor;
    }
}
