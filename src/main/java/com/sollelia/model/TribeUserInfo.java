package com.sollelia.model;

/**
 * A member of a tribe, as GetTribeUsersRequest fills it: userId holds the tribe id, rank the user
 * id, nickname the user name, points the sex, power the member type, signature the name in the
 * tribe, avatar and region the head photo and its thumbnail, status the last online date, guild
 * the join date and online the forbid flag.
 */
public class TribeUserInfo {
    int userId;
    int rank;
    String nickname;
    int points;
    int power;
    String signature;
    String avatar;
    String region;
    String status;
    String guild;
    boolean online;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGuild() {
        return guild;
    }

    public void setGuild(String guild) {
        this.guild = guild;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
