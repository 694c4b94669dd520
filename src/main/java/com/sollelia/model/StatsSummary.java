/*
 * Mutable container for precomputed statistics: min, max, sum, counts, median, 90th percentile,
 * event tallies and an average. Nothing here computes any of them; each setter stores what the
 * caller passes, so keeping minValue no greater than maxValue is up to the caller.
 */
package com.sollelia.model;

public class StatsSummary {
    String label;      // 统计项名称或描述

    int minValue;      // 最小值
    int maxValue;      // 最大值
    /**
     * sum is an int, so totals above 2147483647 wrap to negative if computed in int before being
     * set.
     */
    int sum;           // 总和
    /**
     * total and sampleCount are separate counts; nothing ties either to the error, warn, skip or
     * hit tallies.
     */
    int total;         // 总次数或总计数
    int sampleCount;   // 样本数量或条目总数

    int median;        // 中位数 (50%)
    int p90;           // 第90百分位

    int errorCount;    // 错误次数统计
    int warnCount;     // 警告次数统计
    int skipCount;     // 跳过次数统计
    int hits;          // 命中次数

    /**
     * average is an int, so a caller storing sum / sampleCount in int arithmetic truncates: sum 7
     * over 2 samples stores 3.
     */
    int average;       // 平均值

    public StatsSummary() {
        // 默认构造函数
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getAverage() {
        return average;
    }

    public int getMedian() {
        return median;
    }

    public int getP90() {
        return p90;
    }

    public int getSum() {
        return sum;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public int getWarnCount() {
        return warnCount;
    }

    public int getSkipCount() {
        return skipCount;
    }

    public int getHits() {
        return hits;
    }

    public int getTotal() {
        return total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setMedian(int median) {
        this.median = median;
    }

    public void setP90(int p90) {
        this.p90 = p90;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setWarnCount(int warnCount) {
        this.warnCount = warnCount;
    }

    public void setSkipCount(int skipCount) {
        this.skipCount = skipCount;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
