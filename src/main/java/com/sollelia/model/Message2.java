/*
 * Mutable message record holding content strings, a type code, view, like and comment counters, a
 * flags int, created and updated timestamps, and sender, ranking and status data. Every method
 * reads or writes one field directly. No counter is incremented here and the content setters never
 * touch updatedAt, so callers set it when they change content.
 */
package com.sollelia.model;

/**
 * No constructor is declared, so the implicit one leaves strings null, counts 0 and both
 * timestamps 0.
 */
public class Message2 {
    int typeCode;
    String title;
    String body;
    String summary;
    String extra;

    /**
     * sortWeight, rank and sequenceNo are separate ordering values; none is derived from another.
     */
    int sortWeight;
    /**
     * The counters are only replaced wholesale; adding one view means reading, adding one and
     * writing back, which is not atomic if threads share the object.
     */
    int viewCount;
    int likeCount;
    int commentCount;
    /**
     * setFlags replaces every bit at once, so to change a single bit combine it with getFlags
     * first, e.g. getFlags() | 4 to set the bit worth 4.
     */
    int flags;              // 标志位

    /**
     * Both timestamps are longs with no unit fixed here; the setters accept any value, including
     * an updatedAt earlier than createdAt.
     */
    long createdAt;
    long updatedAt;

    String avatarUrl;       // 作者头像
    String senderName;      // 发送者名称
    String category;        // 分类
    int level;              // 等级
    int sequenceNo;         // 序号
    int status;             // 状态

    String link;            // 跳转链接
    int rank;               // 排名
    String author;          // 作者

    public String getTitle() {
        return title;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getBody() {
        return body;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSummary() {
        return summary;
    }

    public int getStatus() {
        return status;
    }

    public String getAuthor() {
        return author;
    }

    public int getSortWeight() {
        return sortWeight;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getLink() {
        return link;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public int getSequenceNo() {
        return sequenceNo;
    }

    public String getSenderName() {
        return senderName;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getCategory() {
        return category;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public int getFlags() {
        return flags;
    }

    public int getRank() {
        return rank;
    }

    public String getExtra() {
        return extra;
    }

    public int getLevel() {
        return level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSortWeight(int sortWeight) {
        this.sortWeight = sortWeight;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setSequenceNo(int sequenceNo) {
        this.sequenceNo = sequenceNo;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
