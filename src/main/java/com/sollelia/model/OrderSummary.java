/*
 * Summarises an order as customer, status, notes, currency, counts and a total, each set and read
 * independently. itemCount, lineCount and total are not derived from anything here. A summary can
 * therefore report lineCount 2 and itemCount 0 if only one setter was called.
 */
package com.sollelia.model;

public class OrderSummary {

	public int getItemCount() {
		return itemCount;
	}

	public String getNotes() {
		return notes;
	}

	public String getStatus() {
		return status;
	}

	public int getLineCount() {
		return lineCount;
	}

	public String getCustomerName() {
		return customerName;
	}

	public int getTotal() {
		return total;
	}

	int itemCount;
	String notes;
	String status;
	int lineCount;
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setLineCount(int lineCount) {
		this.lineCount = lineCount;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	String customerName;
	int total;
	String currency;
}
