/*
 * Stand-in for MPAndroidChart's Entry (com.github.mikephil.charting.data), a library no registry
 * serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {

    private final float x, y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
