/*
 * Mutable holder for one detail block: a single class carries the fields for every block kind,
 * each accessor stores or returns its value as is, and fields a block does not use keep their
 * defaults.
 */
package com.sollelia.model;

/**
 * One content block of a product detail page (text, image, HTML or video), filled by
 * request.ProductDetailLoader and shown by ListViewCellContentDesc.
 */
public class ProductDetailItem {
    /**
     * Field names differ from the data held; the trailing comment on each field names the value it
     * carries, so getName returns the block content.
     */
    String name; // content
    String label; // photo_url
    /**
     * count and size pair up as the photo's width and height, in whatever unit the caller
     * supplies.
     */
    int count; // photo_width
    int size; // photo_height
    int level; // font_size
    int score; // font_color
    /**
     * font_bold is kept as an int, so any int value passes through; nothing here maps it to a
     * boolean.
     */
    int limit; // font_bold
    int quota; // text_align
    String code; // html_text
    /**
     * total and rating give the HTML block's width and height, separate from the photo and video
     * sizes.
     */
    int total; // html_width
    int rating; // html_height
    String owner; // video_url
    String region; // video_poster_url
    /**
     * year and month give the video's width and height, not a date.
     */
    int year; // video_width
    int month; // video_height

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getQuota() {
        return quota;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }
}
