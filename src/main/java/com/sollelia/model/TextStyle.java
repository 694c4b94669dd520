/*
 * Mutable holder for one timeline row: each accessor reads or writes one field with no checks, and
 * setting one field never changes another.
 */
package com.sollelia.model;

/**
 * One timeline row (t_timeline1 and its post queue): every field is set directly, and nothing is
 * derived.
 */
public class TextStyle {
    /**
     * startTime and endTime are longs kept apart; nothing checks that endTime is not before
     * startTime.
     */
    long startTime;
    String label;
    /**
     * width and height are separate ints; with no validation, zero or negative values are stored
     * as given.
     */
    int width;
    long endTime;
    int offsetX;
    int offsetY;
    /**
     * alpha is a plain int with no range clamp, so any value set here reaches readers unchanged.
     */
    int alpha;
    int depth;
    /**
     * text and label are separate Strings; both are null until set.
     */
    String text;
    int fontSize;
    /**
     * lineCount is set by callers, not computed from text or fontSize.
     */
    int lineCount;
    int height;
    int padding;
    int margin;
    /**
     * visible and enabled are two independent flags: clearing one leaves the other as it was.
     */
    boolean visible;
    /**
     * Whether the timeline list has this row selected; never stored.
     */
    boolean enabled;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only changes this object's flag; a new instance built from stored data starts with enabled
     * false.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
