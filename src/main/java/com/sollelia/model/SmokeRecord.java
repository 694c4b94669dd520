/*
 * Serializable record of one smoking event; smokeTime and smokeDaySeconds are set separately and
 * never derived from each other.
 */
package com.sollelia.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and changing its
 * fields changes that id.
 */
public class SmokeRecord implements Serializable {
    int smokeIndex;         // 第几次抽烟（序号）
    String smokeTime;       // 抽烟时间
    int smokeDaySeconds;    // 当天秒数

    public SmokeRecord() {
        // 默认构造函数
    }

    public int getSmokeDaySeconds() {
        return smokeDaySeconds;
    }

    public String getSmokeTime() {
        return smokeTime;
    }

    public void setSmokeDaySeconds(int smokeDaySeconds) {
        this.smokeDaySeconds = smokeDaySeconds;
    }

    public void setSmokeIndex(int smokeIndex) {
        this.smokeIndex = smokeIndex;
    }

    public void setSmokeTime(String smokeTime) {
        this.smokeTime = smokeTime;
    }
}
