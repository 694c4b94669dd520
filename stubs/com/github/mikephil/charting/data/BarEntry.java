/*
 * Stand-in for MPAndroidChart's BarEntry (com.github.mikephil.charting.data), a library no
 * registry serves: a small replacement with only the members this app calls.
 */
package com.github.mikephil.charting.data;

/** One bar: its x position and height. */
public class BarEntry extends Entry {

    public BarEntry(float x, float y) {
        super(x, y);
    }
}
