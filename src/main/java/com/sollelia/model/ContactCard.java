/*
 * Stores a person's name, address, contact and measurement values, each in its own package-private
 * field written by a setter and read back by a getter. No method combines fields: firstName and
 * lastName are never joined here, and city, country and zip are not checked against each other.
 */
package com.sollelia.model;

public class ContactCard {

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * birthDay, height, width and depth accept any int, including 0 and negatives, without range
	 * checks.
	 */
	public void setBirthDay(int birthDay) {
		this.birthDay = birthDay;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public String getStreet() {
		return street;
	}

	public int getCount() {
		return count;
	}

	public String getCountry() {
		return country;
	}

	public int getExtension() {
		return extension;
	}

	public String getLastName() {
		return lastName;
	}

	public String getFirstName() {
		return firstName;
	}

	public int getAge() {
		return age;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	/**
	 * zip is an int, so a postal code loses any leading zeros: for "01234" the most that can be
	 * stored is 1234. Codes containing letters cannot be stored at all.
	 */
	public int getZip() {
		return zip;
	}

	public int getRank() {
		return rank;
	}

	public String getCity() {
		return city;
	}

	public int getBirthDay() {
		return birthDay;
	}

	public int getHeight() {
		return height;
	}

	public String getCompany() {
		return company;
	}

	public int getScore() {
		return score;
	}

	public int getDepth() {
		return depth;
	}

	String street;
	int count;
	String country;
	int extension;
	String lastName;
	String firstName;
	int age;
	public void setStreet(String street) {
		this.street = street;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setExtension(int extension) {
		this.extension = extension;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public void setZip(int zip) {
		this.zip = zip;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	String emailAddress;
	String city;
	int birthDay;
	int height;
	String company;
	int score;
	int width;
	int depth;
	int zip;
	int rank;
}
