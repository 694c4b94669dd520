/*
 * Holds two ints with no ordering check: setLow(9) with setHigh(3) stores both.
 */
package com.sollelia.model;

public class RangePair {

	public int getHigh() {
		return high;
	}

	public int getLow() {
		return low;
	}

	int low;
	public void setHigh(int high) {
		this.high = high;
	}

	public void setLow(int low) {
		this.low = low;
	}

	int high;
}
