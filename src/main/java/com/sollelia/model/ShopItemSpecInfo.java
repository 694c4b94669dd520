/*
 * A Parcelable record for one product specification, holding a long flat list of independent
 * attributes: identity and names, several prices, stock and sales counts, dimensions, catalog
 * links and display text. Every getter returns its field and every setter stores its argument as
 * given. No field is derived from or checked against another. writeToParcel and the private Parcel
 * constructor move the fields in declaration order, so CREATOR can rebuild a copy with the same
 * values in another component.
 */
package com.sollelia.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShopItemSpecInfo
          implements Parcelable
{
    /**
     * specId, specName and specCode lead both the declarations and the parcel layout; from stock
     * onward the types repeat in groups of int, float, String.
     */
    int specId;

    String specName;

    String specCode;

    /**
     * stock, reserved and sales are independent counts; setting one never adjusts another, and any
     * int, including a negative one, is accepted.
     */
    int stock;

    /**
     * The price fields (price, originalPrice, costPrice, salePrice, cost, basePrice, minPrice,
     * maxPrice, marketPrice) are separate 32-bit floats. No method compares or combines them, so
     * minPrice ≤ maxPrice is not enforced.
     */
    float price;

    String unit;

    int minQuantity;

    float weight;

    /**
     * imageUrl and image2 are two unrelated string slots, each set and parcelled separately.
     */
    String imageUrl;

    int sortOrder;

    /**
     * discount is stored as given; getPrice returns price unchanged, and nothing here applies the
     * discount to any price.
     */
    float discount;

    String colorName;

    int colorId;

    float originalPrice;

    String sizeName;

    int sizeId;

    /**
     * length, width and height are independent floats, and volume is its own field rather than
     * their product. Setting 2, 3 and 4 leaves volume at whatever setVolume last stored, 0.0f by
     * default.
     */
    float length;

    String material;

    int status;

    float width;

    String brand;

    int categoryId;

    float height;

    String packaging;

    int packCount;

    float volume;

    String remark;

    int warehouseId;

    /**
     * taxRate is a raw float with no scale enforced, so 0.13f and 13f are both accepted unchanged.
     */
    float taxRate;

    String barcode;

    int sales;

    /**
     * rating and score are separate floats; setting one does not change the other or rank.
     */
    float rating;

    String shelfLocation;

    int reserved;

    float costPrice;

    String supplier;

    int leadDays;

    float salePrice;

    String note;

    int tag;

    float bonus;

    String tagName;

    /**
     * rank is an ordinary stored int, not computed from score or sales.
     */
    int rank;

    float score;

    String region;

    int regionId;

    float cost;

    String model;

    int modelId;

    float basePrice;

    String title;

    int group;

    float minPrice;

    String subtitle;

    int type;

    float maxPrice;

    String image2;

    int priority;

    float ratio;

    String detail;

    int flag;

    float marketPrice;

    /**
     * Returns score exactly as last set or read from the parcel.
     */
    public float getScore()
    {
        return score;
    }

    public void setBarcode(String value)
    {
        barcode = value;
    }

    public void setCategoryId(int value)
    {
        categoryId = value;
    }

    /**
     * Returns rank as stored; it is not recalculated when score changes.
     */
    public int getRank()
    {
        return rank;
    }

    public void setRating(float value)
    {
        rating = value;
    }

    public void setPackaging(String value)
    {
        packaging = value;
    }

    public void setSales(int value)
    {
        sales = value;
    }

    public void setVolume(float value)
    {
        volume = value;
    }

    public String getRegion()
    {
        return region;
    }

    public void setShelfLocation(String value)
    {
        shelfLocation = value;
    }

    public void setPackCount(int value)
    {
        packCount = value;
    }

    public float getCost()
    {
        return cost;
    }

    public void setCostPrice(float value)
    {
        costPrice = value;
    }

    public void setRemark(String value)
    {
        remark = value;
    }

    public int getRegionId()
    {
        return regionId;
    }

    public void setReserved(int value)
    {
        reserved = value;
    }

    public void setTaxRate(float value)
    {
        taxRate = value;
    }

    public void setSupplier(String value)
    {
        supplier = value;
    }

    public void setWarehouseId(int value)
    {
        warehouseId = value;
    }

    public void setSalePrice(float value)
    {
        salePrice = value;
    }

    public String getModel()
    {
        return model;
    }

    public void setLeadDays(int value)
    {
        leadDays = value;
    }

    public float getBasePrice()
    {
        return basePrice;
    }

    public void setNote(String value)
    {
        note = value;
    }

    public int getModelId()
    {
        return modelId;
    }

    public void setBonus(float value)
    {
        bonus = value;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTag(int value)
    {
        tag = value;
    }

    public void setTagName(String value)
    {
        tagName = value;
    }

    public void setScore(float value)
    {
        score = value;
    }

    public int getGroup()
    {
        return group;
    }

    public void setRank(int value)
    {
        rank = value;
    }

    public float getMinPrice()
    {
        return minPrice;
    }

    public void setRegion(String value)
    {
        region = value;
    }

    public String getSubtitle()
    {
        return subtitle;
    }

    public void setCost(float value)
    {
        cost = value;
    }

    public float getMaxPrice()
    {
        return maxPrice;
    }

    public int getType()
    {
        return type;
    }

    public float getRatio()
    {
        return ratio;
    }

    public void setRegionId(int value)
    {
        regionId = value;
    }

    public int getPriority()
    {
        return priority;
    }

    public float getPrice()
    {
        return price;
    }

    public int getStock()
    {
        return stock;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getDetail()
    {
        return detail;
    }

    public float getMarketPrice()
    {
        return marketPrice;
    }

    public int getFlag()
    {
        return flag;
    }

    public float getWeight()
    {
        return weight;
    }

    public int getMinQuantity()
    {
        return minQuantity;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    /**
     * Returns the stored discount; no price getter reflects it.
     */
    public float getDiscount()
    {
        return discount;
    }

    public int getSpecId()
    {
        return specId;
    }

    public String getSpecName()
    {
        return specName;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    public String getSpecCode()
    {
        return specCode;
    }

    public String getColorName()
    {
        return colorName;
    }

    public String getBarcode()
    {
        return barcode;
    }

    public float getOriginalPrice()
    {
        return originalPrice;
    }

    public float getRating()
    {
        return rating;
    }

    public int getColorId()
    {
        return colorId;
    }

    public String getSizeName()
    {
        return sizeName;
    }

    public float getLength()
    {
        return length;
    }

    public int getSales()
    {
        return sales;
    }

    public int getSizeId()
    {
        return sizeId;
    }

    public String getMaterial()
    {
        return material;
    }

    public float getWidth()
    {
        return width;
    }

    public String getShelfLocation()
    {
        return shelfLocation;
    }

    public int getStatus()
    {
        return status;
    }

    public float getCostPrice()
    {
        return costPrice;
    }

    public String getBrand()
    {
        return brand;
    }

    public int getReserved()
    {
        return reserved;
    }

    public float getHeight()
    {
        return height;
    }

    public int getCategoryId()
    {
        return categoryId;
    }

    public String getSupplier()
    {
        return supplier;
    }

    public String getPackaging()
    {
        return packaging;
    }

    public float getSalePrice()
    {
        return salePrice;
    }

    public float getVolume()
    {
        return volume;
    }

    public int getLeadDays()
    {
        return leadDays;
    }

    public int getPackCount()
    {
        return packCount;
    }

    public String getNote()
    {
        return note;
    }

    public String getRemark()
    {
        return remark;
    }

    public float getBonus()
    {
        return bonus;
    }

    public float getTaxRate()
    {
        return taxRate;
    }

    public int getWarehouseId()
    {
        return warehouseId;
    }

    public int getTag()
    {
        return tag;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setSpecId(int value)
    {
        specId = value;
    }

    public void setStatus(int value)
    {
        status = value;
    }

    public void setSpecName(String value)
    {
        specName = value;
    }

    public void setBrand(String value)
    {
        brand = value;
    }

    public void setSpecCode(String value)
    {
        specCode = value;
    }

    public void setHeight(float value)
    {
        height = value;
    }

    /**
     * Writes the fields in declaration order, one call per field, matching the Parcel constructor
     * line for line. Adding a field means adding its write and its read at the same position in
     * both methods, or every later value shifts; a float would then be read where a String was
     * written.
     */
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(specId);
        parcel.writeString(specName);
        parcel.writeString(specCode);
        parcel.writeInt(stock);
        // Floats are written as 32 bits, so a round trip keeps the exact float value, including
        // rounding already present, such as 19.99f stored as about 19.98999977.
        parcel.writeFloat(price);
        parcel.writeString(unit);
        parcel.writeInt(minQuantity);
        parcel.writeFloat(weight);
        parcel.writeString(imageUrl);
        parcel.writeInt(sortOrder);
        parcel.writeFloat(discount);
        parcel.writeString(colorName);
        parcel.writeInt(colorId);
        parcel.writeFloat(originalPrice);
        parcel.writeString(sizeName);
        parcel.writeInt(sizeId);
        parcel.writeFloat(length);
        parcel.writeString(material);
        parcel.writeInt(status);
        parcel.writeFloat(width);
        parcel.writeString(brand);
        parcel.writeInt(categoryId);
        parcel.writeFloat(height);
        parcel.writeString(packaging);
        parcel.writeInt(packCount);
        parcel.writeFloat(volume);
        parcel.writeString(remark);
        parcel.writeInt(warehouseId);
        parcel.writeFloat(taxRate);
        parcel.writeString(barcode);
        parcel.writeInt(sales);
        parcel.writeFloat(rating);
        parcel.writeString(shelfLocation);
        parcel.writeInt(reserved);
        parcel.writeFloat(costPrice);
        parcel.writeString(supplier);
        parcel.writeInt(leadDays);
        parcel.writeFloat(salePrice);
        parcel.writeString(note);
        parcel.writeInt(tag);
        parcel.writeFloat(bonus);
        parcel.writeString(tagName);
        parcel.writeInt(rank);
        parcel.writeFloat(score);
        parcel.writeString(region);
        parcel.writeInt(regionId);
        parcel.writeFloat(cost);
        parcel.writeString(model);
        parcel.writeInt(modelId);
        parcel.writeFloat(basePrice);
        parcel.writeString(title);
        parcel.writeInt(group);
        parcel.writeFloat(minPrice);
        parcel.writeString(subtitle);
        parcel.writeInt(type);
        parcel.writeFloat(maxPrice);
        parcel.writeString(image2);
        parcel.writeInt(priority);
        parcel.writeFloat(ratio);
        parcel.writeString(detail);
        parcel.writeInt(flag);
        parcel.writeFloat(marketPrice);
    }

    public String getImage2()
    {
        return image2;
    }

    public void setWidth(float value)
    {
        width = value;
    }

    public void setSortOrder(int value)
    {
        sortOrder = value;
    }

    public void setModel(String value)
    {
        model = value;
    }

    public void setColorName(String value)
    {
        colorName = value;
    }

    public void setOriginalPrice(float value)
    {
        originalPrice = value;
    }

    public void setColorId(int value)
    {
        colorId = value;
    }

    public void setSizeName(String value)
    {
        sizeName = value;
    }

    public void setLength(float value)
    {
        length = value;
    }

    public void setSizeId(int value)
    {
        sizeId = value;
    }

    public void setMaterial(String value)
    {
        material = value;
    }

    public void setBasePrice(float value)
    {
        basePrice = value;
    }

    public void setModelId(int value)
    {
        modelId = value;
    }

    public void setTitle(String value)
    {
        title = value;
    }

    public void setMinPrice(float value)
    {
        minPrice = value;
    }

    public void setGroup(int value)
    {
        group = value;
    }

    public void setSubtitle(String value)
    {
        subtitle = value;
    }

    public void setMaxPrice(float value)
    {
        maxPrice = value;
    }

    public void setType(int value)
    {
        type = value;
    }

    public void setDetail(String value)
    {
        detail = value;
    }

    public void setMarketPrice(float value)
    {
        marketPrice = value;
    }

    public void setFlag(int value)
    {
        flag = value;
    }

    public void setImage2(String value)
    {
        image2 = value;
    }

    public void setRatio(float value)
    {
        ratio = value;
    }

    public void setPriority(int value)
    {
        priority = value;
    }

    public void setPrice(float value)
    {
        price = value;
    }

    /**
     * Accepts any int, including negative values; stock is not checked against reserved or
     * minQuantity.
     */
    public void setStock(int value)
    {
        stock = value;
    }

    public void setUnit(String value)
    {
        unit = value;
    }

    public void setWeight(float value)
    {
        weight = value;
    }

    public void setMinQuantity(int value)
    {
        minQuantity = value;
    }

    public void setImageUrl(String value)
    {
        imageUrl = value;
    }

    /**
     * Stores any float; no range such as 0 to 1 is assumed or checked.
     */
    public void setDiscount(float value)
    {
        discount = value;
    }

    /**
     * The framework finds this field by name to rebuild ShopItemSpecInfo objects, and arrays of
     * them, from a Parcel.
     */
    public static final Parcelable.Creator<ShopItemSpecInfo> CREATOR = new Parcelable.Creator()
    {
        public ShopItemSpecInfo createFromParcel(Parcel parcel)
        {
            return new ShopItemSpecInfo(parcel);
        }

        public ShopItemSpecInfo[] newArray(int size)
        {
            return new ShopItemSpecInfo[size];
        }
    };

    /**
     * Fields start at 0, 0.0f or null; String fields left unset travel through the parcel as null
     * and come back null.
     */
    public ShopItemSpecInfo() {}

    /**
     * Mirror of writeToParcel: each read must use the same type as its matching write, in the same
     * position.
     */
    private ShopItemSpecInfo(Parcel parcel)
    {
        specId = parcel.readInt();
        specName = parcel.readString();
        specCode = parcel.readString();
        stock = parcel.readInt();
        price = parcel.readFloat();
        unit = parcel.readString();
        minQuantity = parcel.readInt();
        weight = parcel.readFloat();
        imageUrl = parcel.readString();
        sortOrder = parcel.readInt();
        discount = parcel.readFloat();
        colorName = parcel.readString();
        colorId = parcel.readInt();
        originalPrice = parcel.readFloat();
        sizeName = parcel.readString();
        sizeId = parcel.readInt();
        length = parcel.readFloat();
        material = parcel.readString();
        status = parcel.readInt();
        width = parcel.readFloat();
        brand = parcel.readString();
        categoryId = parcel.readInt();
        height = parcel.readFloat();
        packaging = parcel.readString();
        packCount = parcel.readInt();
        volume = parcel.readFloat();
        remark = parcel.readString();
        warehouseId = parcel.readInt();
        taxRate = parcel.readFloat();
        barcode = parcel.readString();
        sales = parcel.readInt();
        rating = parcel.readFloat();
        shelfLocation = parcel.readString();
        reserved = parcel.readInt();
        costPrice = parcel.readFloat();
        supplier = parcel.readString();
        leadDays = parcel.readInt();
        salePrice = parcel.readFloat();
        note = parcel.readString();
        tag = parcel.readInt();
        bonus = parcel.readFloat();
        tagName = parcel.readString();
        rank = parcel.readInt();
        score = parcel.readFloat();
        region = parcel.readString();
        regionId = parcel.readInt();
        cost = parcel.readFloat();
        model = parcel.readString();
        modelId = parcel.readInt();
        basePrice = parcel.readFloat();
        title = parcel.readString();
        group = parcel.readInt();
        minPrice = parcel.readFloat();
        subtitle = parcel.readString();
        type = parcel.readInt();
        maxPrice = parcel.readFloat();
        image2 = parcel.readString();
        priority = parcel.readInt();
        ratio = parcel.readFloat();
        detail = parcel.readString();
        flag = parcel.readInt();
        marketPrice = parcel.readFloat();
    }

    /**
     * Returns 0 because the parcel holds only primitives and strings, with no file descriptors.
     */
    public int describeContents()
    {
        return 0;
    }
}
