package com.sollelia.model;

/**
 * A minimum and a maximum, both inclusive as their callers compare them; nothing checks min <= max.
 */
public class IntRange {
    int max;
    int min;

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
