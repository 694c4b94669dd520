package com.sollelia.model;

import java.util.List;

/**
 * One calendar month: its year, its month (1-12) and its days (CalendarDay), first day first.
 */
public class MonthData {
    int year;
    int month;
    List days;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public List getDays() {
        return days;
    }

    public void setDays(List days) {
        this.days = days;
    }
}
