/*
 * Holds one activity's details as plain fields that can be passed between Android components as a
 * Parcelable. Setters and getters store and return values without checks. writeToParcel and the
 * private Parcel constructor move all sixteen fields in one shared order, and CREATOR is how the
 * framework rebuilds instances from that Parcel.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SKActivityDetailInfo
          implements Parcelable
{
    int activityId;

    int joinCount;

    /**
     * Start and end are carried twice, as the int fields startTime and endTime and as the String
     * fields startDate and endDate. Nothing here keeps the two forms in agreement, so setting one
     * never updates the other.
     */
    int endTime;

    int startTime;

    /**
     * isOpen is an int rather than a boolean and is stored and returned as given, with no
     * restriction to 0 or 1.
     */
    int isOpen;

    String coverUrl;

    int sortNo;

    int type;

    String name;

    String description;

    int status;

    /**
     * maxCount and joinCount are independent; nothing stops joinCount from exceeding maxCount.
     */
    int maxCount;

    /**
     * rank and sortNo are separate ints; neither is derived from the other or from joinCount.
     */
    int rank;

    String endDate;

    String startDate;

    int level;

    public void setActivityId(int value)
    {
        activityId = value;
    }

    public void setJoinCount(int value)
    {
        joinCount = value;
    }

    public void setEndTime(int value)
    {
        endTime = value;
    }

    public void setStartTime(int value)
    {
        startTime = value;
    }

    public void setIsOpen(int value)
    {
        isOpen = value;
    }

    public void setCoverUrl(String value)
    {
        coverUrl = value;
    }

    public void setSortNo(int value)
    {
        sortNo = value;
    }

    public void setType(int value)
    {
        type = value;
    }

    public void setDescription(String value)
    {
        description = value;
    }

    public void setStatus(int value)
    {
        status = value;
    }

    public void setMaxCount(int value)
    {
        maxCount = value;
    }

    public void setRank(int value)
    {
        rank = value;
    }

    public void setEndDate(String value)
    {
        endDate = value;
    }

    public void setStartDate(String value)
    {
        startDate = value;
    }

    public void setLevel(int value)
    {
        level = value;
    }

    public String getName()
    {
        return name;
    }

    public int getJoinCount()
    {
        return joinCount;
    }

    public int getEndTime()
    {
        return endTime;
    }

    public int getStartTime()
    {
        return startTime;
    }

    public int getIsOpen()
    {
        return isOpen;
    }

    public String getCoverUrl()
    {
        return coverUrl;
    }

    public int getSortNo()
    {
        return sortNo;
    }

    public int getType()
    {
        return type;
    }

    public String getDescription()
    {
        return description;
    }

    public int getStatus()
    {
        return status;
    }

    public int getMaxCount()
    {
        return maxCount;
    }

    public int getRank()
    {
        return rank;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public String getStartDate()
    {
        return startDate;
    }

    /**
     * The write order differs from the declaration order and is the order the Parcel constructor
     * relies on. A mismatch would shift every later value, for instance reading the name into
     * description, or an int where a String was written.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(activityId);
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeInt(status);
        parcel.writeInt(type);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
        parcel.writeInt(joinCount);
        parcel.writeInt(maxCount);
        parcel.writeString(coverUrl);
        parcel.writeInt(sortNo);
        parcel.writeInt(isOpen);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeInt(level);
        parcel.writeInt(rank);
    }

    public int getLevel()
    {
        return level;
    }

    public void setName(String value)
    {
        name = value;
    }

    /**
     * The framework finds this field by name to rebuild objects; newArray sizes arrays of this
     * type when a Parcel holds an array.
     */
    public static final Parcelable.Creator<SKActivityDetailInfo> CREATOR = new Parcelable.Creator()
    {
        public SKActivityDetailInfo createFromParcel(Parcel parcel)
        {
            return new SKActivityDetailInfo(parcel);
        }

        public SKActivityDetailInfo[] newArray(int size)
        {
            return new SKActivityDetailInfo[size];
        }
    };

    /**
     * Leaves every int at 0 and every String null until setters run; those nulls round-trip
     * through writeString and readString as null.
     */
    public SKActivityDetailInfo() {}

    /**
     * Reads strictly in writeToParcel's sequence, starting with activityId, then name and
     * description, and ending with level then rank.
     */
    private SKActivityDetailInfo(Parcel parcel)
    {
        activityId = parcel.readInt();
        name = parcel.readString();
        description = parcel.readString();
        status = parcel.readInt();
        type = parcel.readInt();
        startTime = parcel.readInt();
        endTime = parcel.readInt();
        joinCount = parcel.readInt();
        maxCount = parcel.readInt();
        coverUrl = parcel.readString();
        sortNo = parcel.readInt();
        isOpen = parcel.readInt();
        startDate = parcel.readString();
        endDate = parcel.readString();
        level = parcel.readInt();
        rank = parcel.readInt();
    }

    /**
     * Returns 0 because the parcel holds only ints and strings, with no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }
}
