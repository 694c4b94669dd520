/*
 * Keeps a record's name, code, label, owner and region together with numeric measures and a month
 * and year, all as independent fields read and written through accessors.
 */
package com.sollelia.model;

public class ProfileRecord {

	/**
	 * month accepts any int, so setMonth(13) or setMonth(0) is stored as passed. month and year
	 * are never combined into a date here.
	 */
	public void setMonth(int month) {
		this.month = month;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getName() {
		return name;
	}

	/**
	 * limit, quota, count, total and size are separate values, and nothing compares count with
	 * limit or quota. A caller enforcing a cap must check before setting.
	 */
	public int getLimit() {
		return limit;
	}

	public int getScore() {
		return score;
	}

	public int getLevel() {
		return level;
	}

	public int getRating() {
		return rating;
	}

	public String getCode() {
		return code;
	}

	public int getTotal() {
		return total;
	}

	public int getSize() {
		return size;
	}

	public String getLabel() {
		return label;
	}

	public int getCount() {
		return count;
	}

	public int getQuota() {
		return quota;
	}

	public int getMonth() {
		return month;
	}

	public String getRegion() {
		return region;
	}

	public String getOwner() {
		return owner;
	}

	public int getYear() {
		return year;
	}

	/**
	 * The fields are package-private and start at null or 0, so getName returns null on a new
	 * record.
	 */
	String name;
	int limit;
	
	public void setName(String name) {
		this.name = name;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setQuota(int quota) {
		this.quota = quota;
	}

	int score;
	int level;
	int rating;
	String code;
	int total;
	int size;
	String label;
	int count;
	int quota;
	int month;
	String region;
	String owner;
	int year;
}
