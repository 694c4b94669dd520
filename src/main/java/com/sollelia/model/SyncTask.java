/*
 * Mutable record for a sync job: remote url, local file path, priority, status, progress, retry
 * count, last error code and message, timestamp and checksum. It performs no transfer itself;
 * callers advance status, progress and retryCount through setters, and no method here checks their
 * ranges or order.
 */
package com.sollelia.model;

public class SyncTask {
    String url;            // 远程地址或回调Url
    String filePath;       // 本地文件路径
    int priority;          // 优先级
    int status;            // 状态码

    /**
     * progress has no bound here; a value below 0 or above any chosen maximum is stored unchanged.
     */
    int progress;          // 进度
    int retryCount;        // 当前重试次数
    int lastErrorCode;     // 最近一次错误码
    String message;        // 过程消息或错误描述
    long timestamp;        // 创建或更新时间戳
    /**
     * checksum is only a stored String; nothing here computes it or compares it with the file at
     * filePath.
     */
    String checksum;       // 文件校验值

    public SyncTask() {
        // 默认构造函数
    }

    public int getLastErrorCode() {
        return lastErrorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getPriority() {
        return priority;
    }

    public String getUrl() {
        return url;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setLastErrorCode(int lastErrorCode) {
        this.lastErrorCode = lastErrorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
