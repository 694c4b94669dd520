/*
 * Pairs a label with a long timestamp and an int sequence, stored as given; nothing orders values
 * by timestamp or checks that sequence increases.
 */
package com.sollelia.model;

public class TimedValue {

	public long getTimestamp() {
		return timestamp;
	}

	public String getLabel() {
		return label;
	}

	public int getSequence() {
		return sequence;
	}

	long timestamp;
	String label;
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	int sequence;
}
