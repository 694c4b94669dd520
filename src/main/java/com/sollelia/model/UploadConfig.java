/*
 * Mutable holder for one promotion entry: every accessor stores or returns its field unchanged,
 * with no parsing, defaults or validation beyond Java's zero and null.
 */
package com.sollelia.model;

/**
 * One promotion (ad) entry as the server sends it and t_ad keeps it: every field is set directly.
 */
public class UploadConfig {
    /**
     * The int fields are independent; nothing ties batchSize, maxSize, retries or timeout to one
     * another, and any int is accepted.
     */
    int batchSize;
    int delay;
    int flags;
    /**
     * index and priority are plain ints stored as given; no ordering between entries is applied
     * here.
     */
    int index;
    int maxSize;
    /**
     * Strings stay null until set, so readers of mimeType, owner, region, tag, token or url must
     * allow null.
     */
    String mimeType;
    String owner;
    int priority;
    int quality;
    String region;
    int retries;
    String tag;
    int timeout;
    String token;
    /**
     * The url is kept as a plain String, not parsed or checked as a URL.
     */
    String url;

    public int getBatchSize() {
        return batchSize;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getFlags() {
        return flags;
    }

    /**
     * flags is a whole int; no bits are set or tested in this class.
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Stores the given String as is, including null or empty values.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
