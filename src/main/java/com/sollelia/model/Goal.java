/*
 * Mutable progress goal pairing a target value with a current value and a label; nothing computes
 * completion, so callers compare currentValue against targetValue themselves.
 */
package com.sollelia.model;

public class Goal {
    String label;          // 目标标签或描述
    int targetValue;       // 目标值
    int currentValue;      // 当前进度值

    public Goal() {
        // 默认构造函数
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public String getLabel() {
        return label;
    }

    public int getTargetValue() {
        return targetValue;
    }

    /**
     * No cap: currentValue may exceed targetValue or go negative.
     */
    public void setCurrentValue(int currentValue) {
        this.currentValue = currentValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTargetValue(int targetValue) {
        this.targetValue = targetValue;
    }
}
