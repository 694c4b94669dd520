package com.sollelia.model;

/**
 * A label with a count, as the remark-user list keeps it.
 */
public class CountLabel {
    int count;
    String label;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
