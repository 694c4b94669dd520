/*
 * Records a vehicle's specification, identity, ownership and sale details as mutable fields with
 * getters and setters, with no logic between them. Setters store each argument unchanged, so a
 * model year of 0 or a negative mileage is kept. A new instance starts with 0 for each number, 0.0
 * for weight, null for each string and false for insured and sold.
 */
package com.sollelia.model;

public class Vehicle {
    /**
     * Fields are package-private, so classes in com.sollelia.model can access them directly.
     */
    int modelYear;
    int seats;
    String make;
    int doors;
    String engineCode;
    String transmission;
    String fuelType;
    String color;
    /**
     * Stored as a plain String; nothing checks its length or characters.
     */
    String vin;
    /**
     * mileage and owner have setters but no getters here, so reading them requires direct field
     * access from the same package.
     */
    int mileage;
    int wheelCount;
    int horsepower;
    String owner;
    boolean insured;
    /**
     * Whole units in an int; no currency is recorded with it.
     */
    int price;
    boolean sold;
    /**
     * A float, so weights are held approximately, and no unit is recorded with them here.
     */
    float weight;

    public void setSold(boolean sold) {
        this.sold = sold;
    }

    public void setHorsepower(int horsepower) {
        this.horsepower = horsepower;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setDoors(int doors) {
        this.doors = doors;
    }

    public int getWheelCount() {
        return wheelCount;
    }

    public String getVin() {
        return vin;
    }

    public int getModelYear() {
        return modelYear;
    }

    public String getColor() {
        return color;
    }

    public int getPrice() {
        return price;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public String getTransmission() {
        return transmission;
    }

    public int getHorsepower() {
        return horsepower;
    }

    public float getWeight() {
        return weight;
    }

    public int getSeats() {
        return seats;
    }

    public String getMake() {
        return make;
    }

    public int getDoors() {
        return doors;
    }

    public boolean getInsured() {
        return insured;
    }

    public boolean getSold() {
        return sold;
    }

    public void setWheelCount(int wheelCount) {
        this.wheelCount = wheelCount;
    }

    public void setInsured(boolean insured) {
        this.insured = insured;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setModelYear(int modelYear) {
        this.modelYear = modelYear;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setFuelType(String value) {
        this.fuelType = value;
    }

    public void setEngineCode(String engineCode) {
        this.engineCode = engineCode;
    }

    public void setTransmission(String transmission) {
        this.transmission = transmission;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }
    
}
