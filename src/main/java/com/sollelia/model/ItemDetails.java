/*
 * Keeps an item's price, discount, tax, quantity, stock and identifying text as separate fields
 * set and read through accessors. quantity and stock are not linked, so setQuantity(5) does not
 * change stock. Inside this class price is never reduced by discount or increased by tax.
 */
package com.sollelia.model;

public class ItemDetails {

	public int getPrice() {
		return price;
	}

	public int getDiscount() {
		return discount;
	}

	public int getTax() {
		return tax;
	}

	public String getDescription() {
		return description;
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	int price;
	int discount;
	int tax;
	int quantity;
	String sku;
	public void setPrice(int price) {
		this.price = price;
	}

	public void setDiscount(int discount) {
		this.discount = discount;
	}

	public void setTax(int tax) {
		this.tax = tax;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setSku(String sku) {
		this.sku = sku;
	}

	int weight;
	String description;
	int stock;
}
