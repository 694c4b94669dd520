/*
 * Describes one transfer by reference, channel, status, amount, fee, retries and version, each
 * stored and returned unchanged through accessors. amount and fee are separate ints:
 * setAmount(1000) and setFee(25) produce no 1025 total anywhere here. setRetries replaces the
 * retries count rather than adding to it.
 */
package com.sollelia.model;

public class TransferRecord {

	public String getStatus() {
		return status;
	}

	public int getVersion() {
		return version;
	}

	public String getReference() {
		return reference;
	}

	public int getFee() {
		return fee;
	}

	public String getChannel() {
		return channel;
	}

	public int getAmount() {
		return amount;
	}

	public int getRetries() {
		return retries;
	}

	int version;
	String reference;
	int fee;
	String channel;
	int amount;
	int retries;
	public void setStatus(String status) {
		this.status = status;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public void setFee(int fee) {
		this.fee = fee;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	String status;
}
