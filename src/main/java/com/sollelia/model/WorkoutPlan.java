/*
 * Mutable workout plan holding display strings, ids, timing in seconds and minutes, set and rep
 * counts, load, difficulty, level and calories, two float factors, ordering values, an active
 * flag, a name and three raw Lists for history, exercises and reminders. Each accessor reads or
 * writes one field with no checks. Nothing derives one field from another: totalSets is stored,
 * not computed from sets and maxRounds, and durationMinutes is not computed from the warmup or
 * cooldown seconds.
 */
package com.sollelia.model;

/**
 * No constructor is declared, so a new plan has null strings and Lists, zero numbers, 0.0f factors
 * and active false.
 */
public class WorkoutPlan {
    String title;              // 方案标题
    String subtitle;           // 副标题
    String description;        // 描述
    String notes;              // 备注
    String tagline;            // 标语/口号
    String iconName;           // 图标名称
    String imageUrl;           // 图片地址
    String category;           // 分类
    String link;               // 外部链接

    int planId;                // 方案ID
    /**
     * warmupSeconds and cooldownSeconds are in seconds while durationMinutes is in minutes; a
     * 300-second warmup equals 5 minutes.
     */
    int warmupSeconds;         // 热身秒数
    int cooldownSeconds;       // 放松秒数
    /**
     * maxRounds is not enforced here; nothing counts rounds against it.
     */
    int maxRounds;             // 最大轮数

    int repetitions;           // 单组重复次数
    int restSeconds;           // 休息秒数
    int sets;                  // 计划组数
    int totalSets;             // 总组数
    int restCount;             // 休息次数
    /**
     * weightKg is an int and cannot hold fractional loads such as 2.5 kg.
     */
    int weightKg;              // 负重（千克）

    /**
     * difficulty and level are separate ints with no allowed range; both accept any value.
     */
    int difficulty;            // 难度等级
    int durationMinutes;
    int level;                 // 等级
    int calories;              // 消耗卡路里

    /**
     * Both factors default to 0.0f, not 1.0f, so multiplying by an unset factor gives zero.
     */
    float weightFactor;        // 重量系数
    float speedFactor;         // 速度系数

    boolean active;            // 是否激活
    /**
     * orderIndex and sortOrder are two separate ordering values; setting one leaves the other
     * unchanged.
     */
    int orderIndex;            // 排序索引
    int sortOrder;             // 排序权重
    /**
     * Raw Lists fix no element type; any object can be added and readers must cast each element.
     */
    java.util.List history;    // 历史记录
    java.util.List exercises;  // 动作列表
    java.util.List reminders;  // 提醒列表
    /**
     * name and title are separate strings; neither falls back to the other when unset.
     */
    String name;               // 名称

    public int getRestCount() {
        return level;
    }

    public boolean isActive() {
        return active;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReminders(java.util.List reminders) {
        this.reminders = reminders;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    /**
     * Like the other List setters, this keeps the caller's list object rather than a copy, so
     * edits on either side are seen by both.
     */
    public void setExercises(java.util.List exercises) {
        this.exercises = exercises;
    }

    public void setHistory(java.util.List history) {
        this.history = history;
    }

    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public void setWarmupSeconds(int warmupSeconds) {
        this.warmupSeconds = warmupSeconds;
    }

    public void setCooldownSeconds(int cooldownSeconds) {
        this.cooldownSeconds = cooldownSeconds;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMaxRounds(int maxRounds) {
        this.maxRounds = maxRounds;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSpeedFactor(float speedFactor) {
        this.speedFactor = speedFactor;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setWeightFactor(float weightFactor) {
        this.weightFactor = weightFactor;
    }

    public String getName() {
        return name;
    }

    public void setRepetitions(int repetitions) {
        this.repetitions = repetitions;
    }

    public String getNotes() {
        return notes;
    }

    public void setRestSeconds(int restSeconds) {
        this.restSeconds = restSeconds;
    }

    public java.util.List getReminders() {
        return reminders;
    }

    public void setSets(int sets) {
        this.sets = sets;
    }

    public int getPlanId() {
        return planId;
    }

    public void setTotalSets(int totalSets) {
        this.totalSets = totalSets;
    }

    public java.util.List getExercises() {
        return exercises;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public java.util.List getHistory() {
        return history;
    }

    public void setWeightKg(int weightKg) {
        this.weightKg = weightKg;
    }

    public int getDurationMinutes() {
        return durationMinutes;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return title;
    }

    public int getWarmupSeconds() {
        return warmupSeconds;
    }

    public int getCooldownSeconds() {
        return cooldownSeconds;
    }

    public String getLink() {
        return link;
    }

    public int getMaxRounds() {
        return maxRounds;
    }

    public String getTagline() {
        return tagline;
    }

    public int getRestCount2() {
        return restCount;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getCalories() {
        return calories;
    }

    public String getCategory() {
        return category;
    }

    public float getSpeedFactor() {
        return speedFactor;
    }

    public float getWeightFactor() {
        return weightFactor;
    }

    public int getRepetitions() {
        return repetitions;
    }

    public int getRestSeconds() {
        return restSeconds;
    }

    public int getSets() {
        return sets;
    }

    public int getTotalSets() {
        return totalSets;
    }

    public int getWeightKg() {
        return weightKg;
    }
}
