/*
 * Mutable log of one training entry: descriptive strings, plan id, rating, sets, reps, weight in
 * kilograms, rest seconds, duration, average heart rate, a start time and a completed flag. Each
 * getter and setter reads or writes one field with no checks, and no total such as sets times reps
 * times weight is computed here.
 */
package com.sollelia.model;

/**
 * No constructor is declared, so the implicit one leaves strings null, numbers 0, startedAt 0 and
 * completed false.
 */
public class TrainingLog {
    String title;          // 标题
    String category;       // 分类
    String imageUrl;       // 图片地址
    String location;       // 地点

    String notes;          // 备注或描述
    String comment;        // 评论/反馈
    String summary;        // 总结

    String exerciseName;   // 动作名称

    /**
     * planId is a plain int; nothing here looks up or checks that a plan with this id exists.
     */
    int planId;            // 所属计划 ID
    int rating;            // 评分等级
    int reps;              // 重复次数
    int sets;              // 组数
    /**
     * weightKg is an int, so it cannot hold fractional loads such as 2.5 kg.
     */
    int weightKg;          // 重量（千克）
    /**
     * restSeconds and durationMinutes use different units; convert before combining, e.g. 90 rest
     * seconds is 1.5 minutes.
     */
    int restSeconds;       // 组间休息时间
    int durationMinutes;   // 时长
    int heartRateAvg;      // 平均心率

    long startedAt;        // 开始时间

    /**
     * completed is independent of sets and reps; it stays false until set, whatever the other
     * values are.
     */
    boolean completed;     // 是否完成

    public String getTitle() {
        return title;
    }

    public long getStartedAt() {
        return startedAt;
    }

    public String getNotes() {
        return notes;
    }

    public String getComment() {
        return comment;
    }

    public String getSummary() {
        return summary;
    }

    public String getCategory() {
        return category;
    }

    public int getPlanId() {
        return planId;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public String getLocation() {
        return location;
    }

    public int getHeartRateAvg() {
        return heartRateAvg;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getSets() {
        return sets;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public int getRating() {
        return rating;
    }

    public int getReps() {
        return reps;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public int getWeightKg() {
        return weightKg;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStartedAt(long startedAt) {
        this.startedAt = startedAt;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Only changes the flag; startedAt and durationMinutes stay as they were.
     */
    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHeartRateAvg(int heartRateAvg) {
        this.heartRateAvg = heartRateAvg;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSets(int sets) {
        this.sets = sets;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setReps(int reps) {
        this.reps = reps;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }
}
