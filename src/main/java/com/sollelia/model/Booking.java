/*
 * Holds one booking's details as mutable fields read and written through plain accessors, with no
 * logic tying them together. Nothing here checks ranges or consistency, so a booking can hold more
 * adults plus children than its capacity, a negative night count or a null guest name. A new
 * instance starts with every number at 0, every string null and paid false.
 */
package com.sollelia.model;

public class Booking {
    /**
     * Fields have no access modifier, so any class in com.sollelia.model can read and write them
     * directly, bypassing the accessors.
     */
    int capacity;
    int roomNumber;
    String guestName;
    String contactEmail;
    int nights;
    int adults;
    /**
     * The check-in date is kept as a String and nothing here parses it, so its format depends
     * entirely on whoever sets it.
     */
    String checkInDate;
    String roomType;
    int children;
    int extraBeds;
    String notes;
    String status;
    /**
     * Whole units in an int; setTotalPrice stores the value as given, and nothing here derives it
     * from nights or room type.
     */
    int totalPrice;
    String code;
    boolean paid;
    String cancelReason;
    int score;

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void setNights(int nights) {
        this.nights = nights;
    }

    public String getCode() {
        return code;
    }

    public int getTotalPrice() {
        return totalPrice;
    }

    public int getCapacity() {
        return capacity;
    }

    public String getRoomType() {
        return roomType;
    }

    public int getExtraBeds() {
        return extraBeds;
    }

    public String getStatus() {
        return status;
    }

    public int getAdults() {
        return adults;
    }

    public String getCheckInDate() {
        return checkInDate;
    }

    public int getChildren() {
        return children;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getGuestName() {
        return guestName;
    }

    public boolean getPaid() {
        return paid;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setExtraBeds(int extraBeds) {
        this.extraBeds = extraBeds;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public void setCheckInDate(String checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setChildren(int children) {
        this.children = children;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setRoomNumber(int roomNumber) {
        this.roomNumber = roomNumber;
    }
    
}
