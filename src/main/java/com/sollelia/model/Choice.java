package com.sollelia.model;

/**
 * A survivor colour: priority holds the colour id, label its name and hint its RGB text, as
 * ColorListRequest fills it.
 */
public class Choice {
    int priority;
    String label;
    String hint;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
