/*
 * Mutable holder for one alert's text, priority, repeat count, expiry time and dismissed flag;
 * each getter or setter touches one field with no checks, and the package-level fields can also be
 * changed directly by other classes in this package.
 */
package com.sollelia.model;

/**
 * No constructor is declared, so Java's implicit one leaves text null, the numbers 0 and dismissed
 * false until setters run.
 */
public class Alert {
    int priority;         // 优先级
    String text;          // 提醒内容文本
    int repeatCount;      // 重复次数
    long expiresAt;       // 过期时间
    boolean dismissed;    // 是否已被关闭或查看

    public String getText() {
        return text;
    }

    public int getPriority() {
        return priority;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }
}
