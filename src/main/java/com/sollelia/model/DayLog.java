/*
 * Mutable day entry bundling text fields, ordering numbers, scores, a duration in minutes and
 * start and end clock values, each exposed through a plain getter and setter with no checks. The
 * fields are independent, so durationMinutes is not derived from the start and end values.
 */
package com.sollelia.model;

/**
 * 每日记录实体类
 */
public class DayLog {
    String title;         // 日记标题
    String category;      // 类别分类
    String note;          // 备注或日记正文
    String tag;           // 标签
    String summary;       // 总结内容
    
    int index;            // 索引顺序
    int sequence;         // 序列号
    int priority;         // 优先级或重要程度
    
    /**
     * rating and score are independent ints; setting one never changes the other.
     */
    int rating;           // 评分
    int score;            // 得分
    
    int durationMinutes;  // 持续时间，单位：分钟
    
    /**
     * repeatCount has no lower bound, so a negative value is accepted.
     */
    int repeatCount;      // 重复次数
    
    /**
     * Hours and minutes are plain ints with no range check, so a value such as 25 or -1 is stored
     * as given.
     */
    int startHour;        // 开始小时
    int startMinute;      // 开始分钟
    int endHour;          // 结束小时
    
    /**
     * Java defaults apply: strings start null and every int starts at 0, so an unset startHour
     * reads as hour 0.
     */
    public DayLog() {
        // 构造函数
    }
    
    // Getter 和 Setter 方法
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public void setSummary(String summary) {
        this.summary = summary;
    }
    
    public void setTag(String tag) {
        this.tag = tag;
    }
    
    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    
    public String getTitle() {
        return title;
    }
    
    public int getScore() {
        return score;
    }
    
    public int getRating() {
        return rating;
    }
    
    public int getDurationMinutes() {
        return durationMinutes;
    }
    
    public int getPriority() {
        return priority;
    }
    
    public String getCategory() {
        return category;
    }
    
    public int getRepeatCount() {
        return repeatCount;
    }
    
    public int getStartHour() {
        return startHour;
    }
    
    public String getNote() {
        return note;
    }
    
    public int getStartMinute() {
        return startMinute;
    }
    
    public int getEndHour() {
        return endHour;
    }
    
    public int getIndex() {
        return index;
    }
    
    public String getSummary() {
        return summary;
    }
    
    public String getTag() {
        return tag;
    }
    
    public int getSequence() {
        return sequence;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public void setScore(int score) {
        this.score = score;
    }
    
    public void setRating(int rating) {
        this.rating = rating;
    }
    
    public void setDurationMinutes(int durationMinutes) {
        this.durationMinutes = durationMinutes;
    }
    
    public void setPriority(int priority) {
        this.priority = priority;
    }
    
    public void setCategory(String category) {
        this.category = category;
    }
    
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }
    
    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }
    
    public void setNote(String note) {
        this.note = note;
    }
    
    public void setStartMinute(int startMinute) {
        this.startMinute = startMinute;
    }
    
    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }
}
