/*
 * Plain holder for one product row: each setter stores its argument unchanged and each getter
 * returns it, with no checks, so zero and null stay as the defaults until set.
 */
package com.sollelia.model;

/**
 * One row of the quit-smoking product list, filled by request.ProductListLoader.
 */
public class JieyanProduct {
    /**
     * Field names differ from the data they carry; the trailing comment on each field names the
     * value it holds, so getQuantity returns the product id.
     */
    int quantity; // product_id
    String sku; // product_name
    String description; // photo_url
    int price; // attitude_qty
    int discount; // comment_qty
    int tax; // hot_qty

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public int getTax() {
        return tax;
    }

    public void setTax(int tax) {
        this.tax = tax;
    }
}
