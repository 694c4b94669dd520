package com.sollelia.model;

import android.widget.RelativeLayout;

/**
 * How a calendar cell draws its day number or its value: layout, background image, text colour,
 * text size in dp and gravity.
 */
public class DayStyle {
    RelativeLayout.LayoutParams layoutParams;
    int imageResource;
    int textColor;
    float textSize;
    int gravity;

    public RelativeLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public void setLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }
}
