package com.sollelia.model;

/**
 * One stored setting row: its key, value, index, count and whether it is enabled.
 */
public class Setting {
    int count;
    boolean enabled;
    int index;
    String key;
    String value;

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
