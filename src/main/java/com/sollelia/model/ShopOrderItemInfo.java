/*
 * Carries one order line between components as a Parcelable. Accessors store and return seven
 * fields without checks, and writeToParcel and the private Parcel constructor copy them in a
 * shared order that CREATOR relies on.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopOrderItemInfo
        implements Parcelable
{
    int orderItemId;

    String productName;

    String skuName;

    String imageUrl;

    /**
     * unitPrice is the per-unit value; no total field exists, and getUnitPrice never returns
     * unitPrice times quantity.
     */
    float unitPrice;

    int quantity;

    /**
     * productCode is declared last but written third, right after productName; reader and writer
     * share the parcel order, not the declaration order.
     */
    String productCode;

    public String getProductCode()
    {
        return productCode;
    }

    public int getOrderItemId()
    {
        return orderItemId;
    }

    public float getUnitPrice()
    {
        return unitPrice;
    }

    public String getSkuName()
    {
        return skuName;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public String getProductName()
    {
        return productName;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public void setProductCode(String value)
    {
        productCode = value;
    }

    public void setOrderItemId(int value)
    {
        orderItemId = value;
    }

    public void setUnitPrice(float value)
    {
        unitPrice = value;
    }

    public void setSkuName(String value)
    {
        skuName = value;
    }

    public void setImageUrl(String value)
    {
        imageUrl = value;
    }

    public void setProductName(String value)
    {
        productName = value;
    }

    public void setQuantity(int value)
    {
        quantity = value;
    }

    /**
     * Order: id, productName, productCode, skuName, imageUrl, unitPrice, quantity. Swapping two of
     * the strings here without changing the constructor would not fail; it would silently exchange
     * their values.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(orderItemId);
        parcel.writeString(productName);
        parcel.writeString(productCode);
        parcel.writeString(skuName);
        parcel.writeString(imageUrl);
        parcel.writeFloat(unitPrice);
        parcel.writeInt(quantity);
    }

    /**
     * Used by the framework to rebuild order lines, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ShopOrderItemInfo> CREATOR = new Parcelable.Creator()
    {
        public ShopOrderItemInfo createFromParcel(Parcel parcel)
        {
            return new ShopOrderItemInfo(parcel);
        }

        public ShopOrderItemInfo[] newArray(int size)
        {
            return new ShopOrderItemInfo[size];
        }
    };

    public ShopOrderItemInfo() {}

    /**
     * Reads the same seven values in writeToParcel's order; null strings come back null.
     */
    private ShopOrderItemInfo(Parcel parcel)
    {
        orderItemId = parcel.readInt();
        productName = parcel.readString();
        productCode = parcel.readString();
        skuName = parcel.readString();
        imageUrl = parcel.readString();
        unitPrice = parcel.readFloat();
        quantity = parcel.readInt();
    }

    public int describeContents()
    {
        return 0;
    }
}
