/*
 * Mutable user profile holding name, contact and location strings, personal details, points, a
 * creation time, body measurements and two raw Lists for friends and tags. Each accessor reads or
 * writes one field with no validation. The List setters keep the caller's list object itself, so
 * later changes to that list show through getFriends and getTags, and the reverse.
 */
package com.sollelia.model;

import java.util.List;

public class Profile {
    String email;
    String firstName;
    String lastName;
    String nickname;
    String phone;

    String avatarUrl;       // 头像地址
    String bio;             // 个人简介
    String city;
    String country;
    String occupation;      // 职业
    String timezone;
    String website;
    /**
     * birthday is a String, so no date format or validity is enforced, and age is not derived from
     * it; the two can disagree.
     */
    String birthday;        // 生日
    String language;        // 语言偏好

    /**
     * gender is an int code with no allowed values defined here, so any int is stored.
     */
    int gender;             // 性别
    int points;             // 积分
    int age;                // 年龄

    /**
     * Nothing sets createdTime on construction, so a new profile reads 0 until setCreatedTime
     * runs.
     */
    long createdTime;       // 创建时间

    /**
     * height and weight are floats with no unit fixed by the code; every writer must use the same
     * unit.
     */
    float height;           // 身高
    float weight;           // 体重

    /**
     * Raw List types fix no element type, so any object can be added and readers must cast each
     * element.
     */
    List friends;            // 好友列表
    List tags;               // 标签

    /**
     * Both Lists start null, not empty, until a setter runs, so a for-each over getFriends or
     * getTags on a fresh profile throws NullPointerException.
     */
    public Profile() {
        // 默认构造函数
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTimezone() {
        return timezone;
    }

    public List getFriends() {
        return friends;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public int getAge() {
        return age;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public int getGender() {
        return gender;
    }

    public String getBio() {
        return bio;
    }

    public String getWebsite() {
        return website;
    }

    public float getHeight() {
        return height;
    }

    public List getTags() {
        return tags;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getLanguage() {
        return language;
    }

    public int getPoints() {
        return points;
    }

    public float getWeight() {
        return weight;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setFriends(List friends) {
        this.friends = friends;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
