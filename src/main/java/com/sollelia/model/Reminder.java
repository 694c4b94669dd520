/*
 * Mutable alarm-style reminder with an id, label, ringtone, an hour and minute, a snooze length, a
 * repeat-days int and a volume, filled through setters with no range checks.
 */
package com.sollelia.model;

public class Reminder {
    String ringtone;       // 铃声名称
    String label;          // 标签
    int reminderId;        // 提醒ID
    /**
     * alarmHour and minute accept any int; 24 or 60 are stored unchanged.
     */
    int alarmHour;         // 闹钟小时
    int minute;            // 闹钟分钟

    int snoozeMinutes;     // 延迟分钟数
    /**
     * repeatDays is one int stored as given; this class does not split it into individual days.
     */
    int repeatDays;        // 重复星期

    int volume;            // 音量

    public Reminder() {
        // 默认构造函数
    }

    public int getMinute() {
        return minute;
    }

    public int getRepeatDays() {
        return repeatDays;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public String getLabel() {
        return label;
    }

    public int getReminderId() {
        return reminderId;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setRepeatDays(int repeatDays) {
        this.repeatDays = repeatDays;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setReminderId(int reminderId) {
        this.reminderId = reminderId;
    }

    public void setSnoozeMinutes(int snoozeMinutes) {
        this.snoozeMinutes = snoozeMinutes;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
