/*
 * Mutable holder for a checkpoint's name, count and timestamp, filled one field at a time through
 * setters with no validation.
 */
package com.sollelia.model;

public class Checkpoint {
    String name;          // 检查点名称
    int count;            // 计数
    long timestamp;       // 时间戳

    public Checkpoint() {
        // 默认构造函数
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }
}
