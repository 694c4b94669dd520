/*
 * Describes a labelled range of long values with an int count. Nothing checks minimum against
 * maximum, so a minimum of 10 and a maximum of 5 are stored as given.
 */
package com.sollelia.model;

public class NumericRange {
    long minimum;
    long maximum;
    /**
     * An int while the bounds are long, so it cannot hold a count above Integer.MAX_VALUE.
     */
    int count;
    String label;

    public long getMaximum() {
        return maximum;
    }

    public String getLabel() {
        return label;
    }

    public long getMinimum() {
        return minimum;
    }

    public int getCount() {
        return count;
    }

    public void setMaximum(long maximum) {
        this.maximum = maximum;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMinimum(long minimum) {
        this.minimum = minimum;
    }

    public void setCount(int count) {
        this.count = count;
    }
    
}
