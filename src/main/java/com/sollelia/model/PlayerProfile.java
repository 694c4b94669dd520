/*
 * Mutable bean for one community row: every field has a one-line accessor that stores or returns
 * it unchanged, with no validation or derived values.
 */
package com.sollelia.model;

/**
 * A user's post or reply row as the community lists carry it: every field is set directly, and nothing is derived.
 */
public class PlayerProfile {
    /**
     * Fields are package-private, so classes in com.sollelia.model can read and write them
     * directly, bypassing the accessors.
     */
    String address;
    int age;
    int attack;
    String badge;
    /**
     * Booleans start false, ints zero and Strings null until a setter runs, so an unfilled row
     * reads as not banned, not premium and not verified.
     */
    boolean banned;
    String bio;
    String city;
    int coins;
    String country;
    /**
     * Held as a long, unlike the int counters, so it can carry values beyond int range; its unit
     * is whatever the caller sets.
     */
    long createdAt;
    int defense;
    String email;
    int exp;
    int gems;
    int gold;
    int hp;
    int id;
    int level;
    int lives;
    int losses;
    int mana;
    String name;
    String nickname;
    /**
     * Two separate parent photo fields; setting one leaves the other unchanged.
     */
    String parentHeadPhotoUrl;
    String parentPhotoUrl;
    String phone;
    int points;
    int power;
    boolean premium;
    int quota;
    int rank;
    int score;
    int speed;
    int stars;
    boolean verified;
    /**
     * vip is an int rather than a boolean, so it holds any int value instead of just on or off.
     */
    int vip;
    String website;
    int wins;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    /**
     * Boolean getters use the is prefix (isBanned, isPremium, isVerified), the bean convention for
     * boolean properties.
     */
    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Only a setter is declared for createdAt; outside this package the value cannot be read back
     * through this class.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getDefense() {
        return defense;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    /**
     * gems, gold and coins are three distinct int balances with no conversion between them.
     */
    public int getGems() {
        return gems;
    }

    public void setGems(int gems) {
        this.gems = gems;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getHp() {
        return hp;
    }

    /**
     * Setters accept any int, including negatives, so hp, lives and similar counters are not
     * clamped here.
     */
    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLives() {
        return lives;
    }

    public void setLives(int lives) {
        this.lives = lives;
    }

    public int getLosses() {
        return losses;
    }

    /**
     * wins and losses are stored independently; no total or ratio is kept.
     */
    public void setLosses(int losses) {
        this.losses = losses;
    }

    public int getMana() {
        return mana;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    /**
     * nickname and name are separate Strings; either may be null while the other is set.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getParentHeadPhotoUrl() {
        return parentHeadPhotoUrl;
    }

    public void setParentHeadPhotoUrl(String parentHeadPhotoUrl) {
        this.parentHeadPhotoUrl = parentHeadPhotoUrl;
    }

    /**
     * Like createdAt, parentPhotoUrl has only a setter; getParentHeadPhotoUrl above reads the
     * other parent photo field.
     */
    public void setParentPhotoUrl(String parentPhotoUrl) {
        this.parentPhotoUrl = parentPhotoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    public int getQuota() {
        return quota;
    }

    /**
     * quota is stored as given; nothing here compares it with points, coins or any other counter.
     */
    public void setQuota(int quota) {
        this.quota = quota;
    }

    public int getRank() {
        return rank;
    }

    /**
     * rank and score are independent fields, so setting score does not update rank.
     */
    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public int getWins() {
        return wins;
    }

    public void setWins(int wins) {
        this.wins = wins;
    }
}
