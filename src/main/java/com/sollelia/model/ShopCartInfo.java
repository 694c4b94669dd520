/*
 * A Parcelable cart line record: setters and getters hold the values unchecked. writeToParcel and
 * the private Parcel constructor copy all ten fields in declaration order, so the framework can
 * rebuild a copy through CREATOR.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopCartInfo
          implements Parcelable
{
    int cartItemId;

    int quantity;

    String skuCode;

    String title;

    String imageUrl;

    /**
     * checked is an int flag stored as given, with no restriction to 0 or 1.
     */
    int checked;

    String specText;

    int warehouseId;
    /**
     * price is a 32-bit float, so decimal amounts are approximate; 19.99f is held as about
     * 19.98999977.
     */
    float price;
    /**
     * shopId and warehouseId are separate ids stored side by side; nothing links one to the other.
     */
    int shopId;

    public void setImageUrl(String value)
    {
        imageUrl = value;
    }

    public void setChecked(int value)
    {
        checked = value;
    }

    public void setSpecText(String value)
    {
        specText = value;
    }

    public void setWarehouseId(int value)
    {
        warehouseId = value;
    }

    public int getCartItemId()
    {
        return cartItemId;
    }

    public String getTitle()
    {
        return title;
    }

    public int getQuantity()
    {
        return quantity;
    }

    public String getSkuCode()
    {
        return skuCode;
    }

    public int getShopId()
    {
        return shopId;
    }

    public float getPrice()
    {
        return price;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public int getChecked()
    {
        return checked;
    }

    public String getSpecText()
    {
        return specText;
    }

    public int getWarehouseId()
    {
        return warehouseId;
    }

    public void setCartItemId(int value)
    {
        cartItemId = value;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    /**
     * No lower bound: a quantity of 0 or a negative number is stored unchanged.
     */
    public void setQuantity(int value)
    {
        quantity = value;
    }

    public void setSkuCode(String value)
    {
        skuCode = value;
    }

    /**
     * Order must match the Parcel constructor, one read per write. price goes through writeFloat
     * and must be read with readFloat, or its four bytes would be read back as a different type.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(cartItemId);
        parcel.writeInt(quantity);
        parcel.writeString(skuCode);
        parcel.writeString(title);
        parcel.writeString(imageUrl);
        parcel.writeInt(checked);
        parcel.writeString(specText);
        parcel.writeInt(warehouseId);
        parcel.writeFloat(price);
        parcel.writeInt(shopId);
    }

    public void setShopId(int value)
    {
        shopId = value;
    }

    public void setPrice(float value)
    {
        price = value;
    }

    /**
     * Used by the framework to rebuild ShopCartInfo objects, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<ShopCartInfo> CREATOR = new Parcelable.Creator()
    {
        public ShopCartInfo createFromParcel(Parcel parcel)
        {
            return new ShopCartInfo(parcel);
        }

        public ShopCartInfo[] newArray(int size)
        {
            return new ShopCartInfo[size];
        }
    };

    /**
     * Fields start at 0, 0.0f or null until set.
     */
    public ShopCartInfo() {}

    /**
     * Reads the same ten values in the same order as writeToParcel; null strings come back null.
     */
    private ShopCartInfo(Parcel parcel)
    {
        cartItemId = parcel.readInt();
        quantity = parcel.readInt();
        skuCode = parcel.readString();
        title = parcel.readString();
        imageUrl = parcel.readString();
        checked = parcel.readInt();
        specText = parcel.readString();
        warehouseId = parcel.readInt();
        price = parcel.readFloat();
        shopId = parcel.readInt();
    }

    public int describeContents()
    {
        return 0;
    }
}
