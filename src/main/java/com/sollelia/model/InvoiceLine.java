/*
 * Represents one invoice line as quantity, price, discount, tax and total values that callers set
 * and read. lineTotal is its own field, not computed: after setQuantity(3) and setUnitPrice(200),
 * getLineTotal still returns 0 until setLineTotal is called.
 */
package com.sollelia.model;

public class InvoiceLine {

	public int getDiscount() {
		return discount;
	}

	public String getDescription() {
		return description;
	}

	public int getUnitPrice() {
		return unitPrice;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getTaxAmount() {
		return taxAmount;
	}

	public int getLineTotal() {
		return lineTotal;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getUnit() {
		return unit;
	}

	int lineNumber;
	String description;
	int quantity;
	String unit;
	/**
	 * All money fields are ints, so amounts are whole units. Multiplying them in int can overflow:
	 * 100000 * 30000 is 3000000000, past the int limit of 2147483647.
	 */
	int unitPrice;
	int discount;
	int taxAmount;
	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setUnitPrice(int unitPrice) {
		this.unitPrice = unitPrice;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setTaxAmount(int taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setLineTotal(int lineTotal) {
		this.lineTotal = lineTotal;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	int lineTotal;
}
