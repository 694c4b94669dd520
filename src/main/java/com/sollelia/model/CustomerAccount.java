/*
 * Holds a customer's identity, contact details and account terms as independent fields with
 * getters and setters. Setters store the argument as given and getters return the stored field.
 * Every check on these values, such as a well-formed IBAN or a positive credit limit, has to
 * happen in the caller.
 */
package com.sollelia.model;

public class CustomerAccount {

	/**
	 * accountNumber is an int, so it tops out at 2147483647 and cannot keep leading zeros.
	 */
	public int getAccountNumber() {
		return accountNumber;
	}

	public String getNotes() {
		return notes;
	}

	public String getAddress() {
		return address;
	}

	public int getOpenedYear() {
		return openedYear;
	}

	public int getTier() {
		return tier;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getIban() {
		return iban;
	}

	/**
	 * creditLimit is a whole int with no unit stated here, and any value is kept: a limit set to
	 * -500 is stored as -500.
	 */
	public int getCreditLimit() {
		return creditLimit;
	}

	public String getPhone() {
		return phone;
	}

	public int getAge() {
		return age;
	}

	public String getEmail() {
		return email;
	}

	String email;
	int loyaltyLevel;
	int accountNumber;
	String notes;
	int openedYear;
	int tier;
	String firstName;
	String lastName;
	String iban;
	int age;
	int creditLimit;
	String phone;
	String address;
	public void setLoyaltyLevel(int loyaltyLevel) {
		this.loyaltyLevel = loyaltyLevel;
	}

	public void setAccountNumber(int accountNumber) {
		this.accountNumber = accountNumber;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setOpenedYear(int openedYear) {
		this.openedYear = openedYear;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setIban(String iban) {
		this.iban = iban;
	}

	public void setCreditLimit(int creditLimit) {
		this.creditLimit = creditLimit;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
