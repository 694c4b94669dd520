/*
 * Mutable contact entry holding email, phone, avatar, group, sort position and unread count, each
 * read and written through its own accessor with no validation.
 */
package com.sollelia.model;

public class Contact {
    String email;
    String phone;

    String avatar;         // 头像地址或资源标识

    int groupId;           // 所属分组ID
    int sortOrder;         // 排序索引
    int unreadCount;       // 未读消息数

    /**
     * Strings stay null and every count stays 0 until a setter runs, so reading unreadCount or
     * groupId on a fresh contact gives 0.
     */
    public Contact() {
        // 默认构造函数
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
