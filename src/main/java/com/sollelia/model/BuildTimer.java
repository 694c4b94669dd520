package com.sollelia.model;

import com.sollelia.R;

import java.util.Locale;

/**
 * A quit summary that RecordHelper builds: days counted (progress), seconds without smoking
 * (elapsed), cigarettes not smoked (level), money saved (rate), tar avoided (factor), and two
 * durations in seconds (shortTime, longTime). The cards show each duration in the largest unit
 * that fits it: minutes below an hour, hours below a day, days above.
 */
public class BuildTimer {
    int progress;
    long elapsed;
    int level;
    float rate;
    float factor;
    int shortTime;
    int longTime;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void addProgress(int count) {
        this.progress += count;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public void addElapsed(long seconds) {
        this.elapsed += seconds;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public String getRateText() {
        return String.format(Locale.US, "%.2f", rate);
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    public String getFactorText() {
        return String.format(Locale.US, "%.1f", factor);
    }

    public void setShortTime(int seconds) {
        this.shortTime = seconds;
    }

    public int getShortTimeResId() {
        return unitResId(shortTime);
    }

    public String getShortTimeText() {
        return unitText(shortTime);
    }

    public void setLongTime(int seconds) {
        this.longTime = seconds;
    }

    public int getLongTimeResId() {
        return unitResId(longTime);
    }

    public String getLongTimeText() {
        return unitText(longTime);
    }

    private static int unitResId(int seconds) {
        if (seconds < 3600) {
            return R.string.unit_minutes;
        }
        return seconds < 86400 ? R.string.unit_hours : R.string.unit_days;
    }

    /**
     * Whole minutes below an hour; hours and days with one decimal, e.g. 6000 s is "1.7".
     */
    private static String unitText(int seconds) {
        if (seconds < 3600) {
            return String.valueOf(seconds / 60);
        }
        return String.format(Locale.US, "%.1f", seconds / (seconds < 86400 ? 3600.0 : 86400.0));
    }
}
