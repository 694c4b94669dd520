/*
 * Stores a user's identity text, locale, avatar link and a set of numeric counters and years, each
 * in its own package-private field with a getter and setter. No method links fields, so age is not
 * computed from birthYear, and a profile can hold birthYear 1990 with age 0.
 */
package com.sollelia.model;

public class UserProfile {

	public void setAge(int age) {
		this.age = age;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setJoinYear(int joinYear) {
		this.joinYear = joinYear;
	}

	public int getLevel() {
		return level;
	}

	public int getScore() {
		return score;
	}

	public int getRank() {
		return rank;
	}

	public int getKarma() {
		return karma;
	}

	public String getBio() {
		return bio;
	}

	/**
	 * sessionTimeout is a bare int with no unit given here, and any value, including 0 or a
	 * negative, is stored.
	 */
	public int getSessionTimeout() {
		return sessionTimeout;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * loginCount, karma and credits are replaced by their setters, not adjusted. A caller adding
	 * one login must read, increment and set, and that sequence is not atomic if threads share the
	 * profile.
	 */
	public int getLoginCount() {
		return loginCount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getBirthYear() {
		return birthYear;
	}

	public int getCredits() {
		return credits;
	}

	public int getAge() {
		return age;
	}

	public String getLocale() {
		return locale;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public int getJoinYear() {
		return joinYear;
	}

	String username;
	String displayName;
	int birthYear;
	int credits;
	int age;
	String locale;
	String avatarUrl;
	int joinYear;
	int level;
	int score;
	int rank;
	int karma;
	String bio;
	int loginCount;
	int sessionTimeout;
	public void setLevel(int level) {
		this.level = level;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setKarma(int karma) {
		this.karma = karma;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setSessionTimeout(int sessionTimeout) {
		this.sessionTimeout = sessionTimeout;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setLoginCount(int loginCount) {
		this.loginCount = loginCount;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setBirthYear(int birthYear) {
		this.birthYear = birthYear;
	}

	public void setCredits(int credits) {
		this.credits = credits;
	}
}
