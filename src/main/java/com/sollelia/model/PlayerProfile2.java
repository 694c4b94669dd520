/*
 * Holds a player's account details and game statistics as mutable fields with getters and setters,
 * with no logic between them. Wins, losses, kills, gold and points are stored independently, so
 * nothing keeps rank, level or score in step with them, and each setter accepts negative values.
 */
package com.sollelia.model;

public class PlayerProfile2 {
    /**
     * Fields are package-private, so classes in com.sollelia.model can change them without going
     * through the setters.
     */
    String username;
    String email;
    int age;
    /**
     * Score, level and experience are separate ints; setting experience never raises level here.
     */
    int score;
    int level;
    int experience;
    int gold;
    int kills;
    String nickname;
    int wins;
    int losses;
    String avatarUrl;
    /**
     * Bio and avatarUrl are plain Strings with no length or format check.
     */
    String bio;
    /**
     * Rank is set directly by setRank; nothing here derives it from score or wins.
     */
    int rank;
    int pointsToday;

    public void setPointsToday(int pointsToday) {
        this.pointsToday = pointsToday;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUsername() {
        return username;
    }

    public int getGold() {
        return gold;
    }

    public int getExperience() {
        return experience;
    }

    public int getLevel() {
        return level;
    }

    public int getLosses() {
        return losses;
    }

    public String getNickname() {
        return nickname;
    }

    public int getWins() {
        return wins;
    }

    public int getScore() {
        return score;
    }

    public String getEmail() {
        return email;
    }

    public int getAge() {
        return age;
    }

    public int getKills() {
        return kills;
    }

    public int getPointsToday() {
        return pointsToday;
    }

    public String getBio() {
        return bio;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getRank() {
        return rank;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLosses(int losses) {
        this.losses = losses;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setKills(int kills) {
        this.kills = kills;
    }
    
}
