/*
 * Holds a vendor's price quote as text fields plus a revision number and a float amount, each
 * written and read through accessors without checks. validUntil is a String kept as given, never
 * parsed.
 */
package com.sollelia.model;

public class PriceQuote {

	public String getVendor() {
		return vendor;
	}

	public int getRevision() {
		return revision;
	}

	public String getCurrency() {
		return currency;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public String getRegion() {
		return region;
	}

	public String getTerms() {
		return terms;
	}

	public String getChannel() {
		return channel;
	}

	public float getAmount() {
		return amount;
	}

	String vendor;
	int revision;
	String currency;
	String validUntil;
	String region;
	String channel;
	/**
	 * amount is a float, which keeps about seven significant digits. Storing 16777217 gives back
	 * 16777216, and 0.1f is not exactly one tenth, so sums of amounts can drift.
	 */
	float amount;
	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setTerms(String terms) {
		this.terms = terms;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	String terms;
}
