package com.sollelia.model;

/**
 * One day of a calendar month. dayState picks the day number's style and markType the style of
 * the value shown below it (both indexes into the calendar's style lists); dayOfWeek is
 * Calendar.DAY_OF_WEEK (1 = Sunday, the first column).
 */
public class CalendarDay {
    String date;
    int day;
    int dayOfWeek;
    int dayState;
    boolean selectable;
    String value;
    int markType;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public int getDayState() {
        return dayState;
    }

    public void setDayState(int dayState) {
        this.dayState = dayState;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getMarkType() {
        return markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }
}
