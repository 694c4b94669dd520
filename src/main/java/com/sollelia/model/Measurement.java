/*
 * Bundles one measurement's statistics, such as average, deviation, minimum, maximum and sample
 * size, with descriptive strings, flags and bookkeeping numbers, all as mutable fields behind
 * accessors. The only logic is two formatters that turn the float average and deviation into
 * fixed-decimal text with java.text.DecimalFormat; every other member stores or returns a field as
 * given. Nothing relates the fields, so average need not lie between minimum and max, and
 * sampleSize and count are set separately.
 */
package com.sollelia.model;

import java.text.DecimalFormat;

public class Measurement {
    /**
     * Fields are package-private, so they are readable and writable from anywhere in
     * com.sollelia.model without the accessors.
     */
    String unit;
    int baseline;
    int cycle;
    int dimension;
    /**
     * Scale and baseline are plain ints; no code here applies either one to average, minimum or
     * max.
     */
    int scale;
    String formula;
    boolean valid;
    /**
     * A long whose unit and epoch nothing here fixes; setTimestamp stores it unchanged.
     */
    long timestamp;
    /**
     * setLocked only records the flag; no setter here checks it, so a locked measurement still
     * accepts every change.
     */
    boolean locked;
    int sequence;
    String name;
    int quality;
    int sampleSize;
    /**
     * A float, so a value like 0.1 is held only approximately; the formatters round the widened
     * double, not an exact decimal.
     */
    float average;
    float deviation;
    int minimum;
    int max;
    String unitSymbol;
    /**
     * Count is set independently of sampleSize; neither setter updates the other.
     */
    int count;
    /**
     * A free-text String; no fixed set of values is enforced here.
     */
    String status;
    int version;
    String label;
    /**
     * An int stored as given; nothing here computes it from the other fields, so it does not
     * change when they do.
     */
    int checksum;
    String comment;
    int errorCode;
    String source;
    String category;
    String subject;
    String note;
    String owner;
    String tag;
    String title;
    String description;
    String remark;
    String zone;

    public int getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }

    public int getMinimum() {
        return minimum;
    }

    public int getDimension() {
        return dimension;
    }

    public String getUnit() {
        return unit;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    public String getRemark() {
        return remark;
    }

    public String getTag() {
        return tag;
    }

    public boolean getValid() {
        return valid;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setCycle(int value) {
        this.cycle = value;
    }

    public void setUnitSymbol(String unitSymbol) {
        this.unitSymbol = unitSymbol;
    }

    public void setChecksum(int checksum) {
        this.checksum = checksum;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setValid(boolean value) {
        this.valid = value;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setAverage(float average) {
        this.average = average;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public String getFormula() {
        return formula;
    }

    public void setDeviation(float deviation) {
        this.deviation = deviation;
    }

    public int getMax() {
        return max;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getCycle() {
        return cycle;
    }

    public void setBaseline(int value) {
        this.baseline = value;
    }

    public String getUnitSymbol() {
        return unitSymbol;
    }

    public void setScale(int value) {
        this.scale = value;
    }

    public int getChecksum() {
        return checksum;
    }

    public void setTimestamp(long value) {
        this.timestamp = value;
    }

    public String getComment() {
        return comment;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getStatus() {
        return status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getCategory() {
        return category;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getVersion() {
        return version;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLabel() {
        return label;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public float getAverage() {
        return average;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Gives two digits after the point and at least one before it, using the default locale's
     * separator and DecimalFormat's HALF_EVEN rounding. An average of 2.5 gives "2.50", 0 gives
     * "0.00" and 3.14159 gives "3.14". A new formatter is built on each call, so no state is
     * shared between calls.
     */
    public String formatWithTwoDecimals() {
        return new DecimalFormat("0.00").format(this.average);
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public float getDeviation() {
        return deviation;
    }

    public void setDimension(int value) {
        this.dimension = value;
    }

    /**
     * Uses the same scheme with one fraction digit, applied to deviation. 0.25 sits exactly
     * halfway and HALF_EVEN rounds it to "0.2", while 0.75 gives "0.8".
     */
    public String formatWithOneDecimal() {
        return new DecimalFormat("0.0").format(this.deviation);
    }

    public void setUnit(String value) {
        this.unit = value;
    }

    public int getQuality() {
        return quality;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getBaseline() {
        return baseline;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getScale() {
        return scale;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getSource() {
        return source;
    }

    public String getSubject() {
        return subject;
    }

    public String getZone() {
        return zone;
    }
    

    // The user's group, which the survivor member list can filter by. Neither sign-on answer nor
    // the stored keys carry it, so it stays 0.
    int groupId;

    public int getGroupId() {
        return groupId;
    }
}
