/*
 * Groups a title, a description and several int settings, each with a getter and setter that pass
 * the value in or out unchanged.
 */
package com.sollelia.model;

public class SettingsBundle {

	/**
	 * title, description, priority and rank are private and reachable only through their
	 * accessors, unlike the package-private width, height, depth and weight.
	 */
	private String title;
	private String description;
	private int priority;
	
	/**
	 * A new instance returns 0 from every int getter and null from getTitle and getDescription
	 * until the matching setter runs.
	 */
	public int getDepth() {
		return depth;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getRank() {
		return rank;
	}

	public String getDescription() {
		return description;
	}

	public int getPriority() {
		return priority;
	}

	public int getWeight() {
		return weight;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * These fields are package-private, so code in com.sollelia.model can change them directly
	 * and skip the setters.
	 */
	int width;
	int height;
	int depth;
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	int weight;
	private int rank;
}
