/*
 * Holds one account's contact, address, timing and counter values as plain fields. Callers fill
 * them through setters and read them back through getters or, inside com.sollelia.model, directly
 * through the package-private fields. No method reads or changes any field but its own, so the
 * values are independent of one another and can be set in any order. Nothing is computed or
 * checked on the way in or out.
 */
package com.sollelia.model;

/**
 * The class declares no constructor, so Java supplies a public no-argument one. A fresh instance
 * has every int and long field at 0, enabled at false and every String at null until a setter
 * runs.
 */
public class AccountDetails {

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * createdAt, expiresAt, lastSeen and updatedAt are plain longs with no ordering enforced:
	 * setCreatedAt(10) followed by setExpiresAt(5) stores both as given, so any rule that expiry
	 * follows creation has to be kept by the caller.
	 */
	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public void setExpiresAt(long expiresAt) {
		this.expiresAt = expiresAt;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	/**
	 * Counters such as retryCount, visits and loyaltyPoints are only replaced here, never
	 * incremented. A caller that bumps one must read, add and write back, and two threads doing
	 * that without outside locking can lose an update.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setSizeBytes(long sizeBytes) {
		this.sizeBytes = sizeBytes;
	}

	public void setVisits(int visits) {
		this.visits = visits;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLoyaltyPoints(int loyaltyPoints) {
		this.loyaltyPoints = loyaltyPoints;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getPhone() {
		return phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	/**
	 * Any int is accepted, including negative values; setAge(-1) stores -1.
	 */
	public void setAge(int age) {
		this.age = age;
	}

	public long getExpiresAt() {
		return expiresAt;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String getTitle() {
		return title;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setHouseNumber(int houseNumber) {
		this.houseNumber = houseNumber;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getLastName() {
		return lastName;
	}

	public int getScore() {
		return score;
	}

	public String getProvince() {
		return province;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getDepartment() {
		return department;
	}

	public int getPriority() {
		return priority;
	}

	public int getVisits() {
		return visits;
	}

	public String getFirstName() {
		return firstName;
	}

	public int getLoyaltyPoints() {
		return loyaltyPoints;
	}

	public String getNickname() {
		return nickname;
	}

	public String getFax() {
		return fax;
	}

	public String getPostcode() {
		return postcode;
	}

	public int getAge() {
		return age;
	}

	public int getFloor() {
		return floor;
	}

	public String getStreet() {
		return street;
	}

	public int getHouseNumber() {
		return houseNumber;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	/**
	 * Fields carry no access modifier, which makes them package-private: classes in
	 * com.sollelia.model can assign them without passing through the setters.
	 */
	boolean enabled;
	String countryCode;
	long createdAt;
	long expiresAt;
	long lastSeen;
	int retryCount;
	long updatedAt;
	String lastName;
	int score;
	String province;
	String subtitle;
	int statusCode;
	String department;
	int priority;
	int visits;
	String firstName;
	int loyaltyPoints;
	String nickname;
	String fax;
	String postcode;
	int age;
	int floor;
	String street;
	int houseNumber;
	String phone;
	String email;
	String title;
	String company;
	int sequence;
	String website;
	int weight;
	long sizeBytes;
	int batchSize;
}
