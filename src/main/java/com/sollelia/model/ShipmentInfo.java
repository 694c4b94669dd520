/*
 * Records a shipment's carrier, tracking number, destination, package count, weight and box
 * dimensions as independent fields with accessors. packageCount and weight are not related by any
 * method here.
 */
package com.sollelia.model;

public class ShipmentInfo {

	public int getWeight() {
		return weight;
	}

	public String getTrackingNumber() {
		return trackingNumber;
	}

	public String getCarrier() {
		return carrier;
	}

	public int getPackageCount() {
		return packageCount;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getDepth() {
		return depth;
	}

	String carrier;
	String trackingNumber;
	int weight;
	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public void setTrackingNumber(String trackingNumber) {
		this.trackingNumber = trackingNumber;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	String destination;
	int packageCount;
	/**
	 * width, height and depth are separate ints, and no volume is computed here. A box of 10 by 20
	 * by 30 yields 6000 only if a caller multiplies them, and large sides can overflow int.
	 */
	int width;
	int height;
	int depth;
}
