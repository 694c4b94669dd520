/*
 * Mutable activity session record holding start and end timestamps, a device id, a note, step,
 * distance, heart-rate, cadence and calorie figures, a duration in seconds and a schema version.
 * Apart from schemaVersion every field starts at Java defaults. No field is derived from another:
 * durationSeconds is not computed from the two timestamps, and minHeartRate and maxHeartRate do
 * not track heartRate.
 */
package com.sollelia.model;

public class Session {
    /**
     * The timestamps are longs with no unit fixed here; any pair is accepted, including an end
     * earlier than the start.
     */
    long startTime;        // 会话开始时间戳
    long endTime;          // 会话结束时间戳
    String deviceId;       // 设备唯一标识
    String note;           // 备注或说明

    int schemaVersion;     // 数据结构版本号
    int stepCount;         // 步数统计
    /**
     * distance has no unit fixed by the code; writers and readers must agree on one.
     */
    int distance;          // 距离
    int heartRate;         // 当前心率
    int minHeartRate;      // 最小心率
    int maxHeartRate;      // 最大心率
    int cadence;           // 步频
    int calories;          // 卡路里消耗

    int durationSeconds;   // 会话持续时长（秒）

    public Session() {
        schemaVersion = 1; // 设置默认 schema 版本
    }

    public long getEndTime() {
        return endTime;
    }

    public int getDurationSeconds() {
        return durationSeconds;
    }

    public String getNote() {
        return note;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getCadence() {
        return cadence;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDistance() {
        return distance;
    }

    public int getStepCount() {
        return stepCount;
    }

    public int getCalories() {
        return calories;
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setDurationSeconds(int durationSeconds) {
        this.durationSeconds = durationSeconds;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCadence(int cadence) {
        this.cadence = cadence;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    /**
     * Overwrites the constructor default; no value is checked against a known version.
     */
    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
