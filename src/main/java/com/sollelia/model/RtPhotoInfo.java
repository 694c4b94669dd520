/*
 * Extends RankedItem with a photo id and nothing more, keeping every other photo attribute in the
 * inherited rank, title, code, weight and level fields under photo-specific accessor names. All
 * six values travel through a Parcel.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RtPhotoInfo
        extends RankedItem implements Parcelable

{
    /**
     * The only field this class declares; the rest come from RankedItem.
     */
    int photoId;

    public int getPhotoId()
    {
        return photoId;
    }

    public void setPhotoId(int value)
    {
        photoId = value;
    }

    /**
     * Each accessor pair aliases an inherited field, so setPhotoUrl and RankedItem's title change
     * one and the same value.
     */
    public int getRowNo() { return rank; }
    public void setRowNo(int value) { rank = value; }
    public String getPhotoUrl() { return title; }
    public void setPhotoUrl(String value) { title = value; }
    public String getThumbnailPhotoUrl() { return code; }
    public void setThumbnailPhotoUrl(String value) { code = value; }
    public int getPhotoWidth() { return weight; }
    public void setPhotoWidth(int value) { weight = value; }
    public int getPhotoHeight() { return level; }
    public void setPhotoHeight(int value) { level = value; }

    /**
     * Writes six values in a fixed order that the Parcel constructor reads back in the same order;
     * any change must be made in both places.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(photoId);
        parcel.writeInt(rank);
        parcel.writeString(title);
        parcel.writeString(code);
        parcel.writeInt(weight);
        parcel.writeInt(level);
    }

    /**
     * The framework looks up this field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<RtPhotoInfo> CREATOR =  new Parcelable.Creator()
    {
        public RtPhotoInfo createFromParcel(Parcel parcel)
        {
            return new RtPhotoInfo(parcel);
        }

        public RtPhotoInfo[] newArray(int size)
        {
            return new RtPhotoInfo[size];
        }
    };

    public RtPhotoInfo() {}

    /**
     * Reads in exactly the writeToParcel order; a null url written there comes back null.
     */
    private RtPhotoInfo(Parcel parcel)
    {
        photoId = parcel.readInt();
        rank = parcel.readInt();
        title = parcel.readString();
        code = parcel.readString();
        weight = parcel.readInt();
        level = parcel.readInt();
    }

    public int describeContents()
    {
        return 0;
    }

}
