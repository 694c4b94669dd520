package com.sollelia.model;

/**
 * Two ints, width and height, set directly; callers give them their own meaning (a tier and a
 * position within it, or a day count and its unit).
 */
public class Size {
    int width;
    int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
