/*
 * Holds a receiver's name and address and passes them between components as a Parcelable, writing
 * the name and then the address and reading them back in that order through CREATOR.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopOrderShipInfo
        implements Parcelable
{
    String receiverName;

    String receiverAddress;

    public String getReceiverAddress()
    {
        return receiverAddress;
    }

    public String getReceiverName()
    {
        return receiverName;
    }

    public void setReceiverAddress(String value)
    {
        receiverAddress = value;
    }

    public void setReceiverName(String value)
    {
        receiverName = value;
    }

    /**
     * Both values are strings, so swapping the write or read order would raise no error but would
     * put the address into the name; nulls round-trip as null.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(receiverName);
        parcel.writeString(receiverAddress);
    }

    public static final Parcelable.Creator<ShopOrderShipInfo> CREATOR = new Parcelable.Creator()
    {
        public ShopOrderShipInfo createFromParcel(Parcel parcel)
        {
            return new ShopOrderShipInfo(parcel);
        }

        public ShopOrderShipInfo[] newArray(int size)
        {
            return new ShopOrderShipInfo[size];
        }
    };

    /**
     * Both fields start null until set.
     */
    public ShopOrderShipInfo() {}

    private ShopOrderShipInfo(Parcel parcel)
    {
        receiverName = parcel.readString();
        receiverAddress = parcel.readString();
    }

    public int describeContents()
    {
        return 0;
    }
}
