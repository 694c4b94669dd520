/*
 * Holds a token's value together with attempts, length and ttl counters, each set and read
 * directly. length is not taken from value, so setValue("abcd") leaves getLength at 0.
 */
package com.sollelia.model;

public class SimpleToken {

	public String getValue() {
		return value;
	}

	public int getAttempts() {
		return attempts;
	}

	public int getLength() {
		return length;
	}

	public int getTtl() {
		return ttl;
	}

	int ttl;
	public void setValue(String value) {
		this.value = value;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setTtl(int ttl) {
		this.ttl = ttl;
	}

	String value;
	int attempts;
	int length;
}
