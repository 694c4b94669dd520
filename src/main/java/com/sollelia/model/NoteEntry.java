/*
 * Stores a note's text, heading, author, position and priority as fields with matching getters and
 * setters. length is kept separately from text: setText("abc") leaves getLength at 0 until
 * setLength is called.
 */
package com.sollelia.model;

public class NoteEntry {

	public String getHeading() {
		return heading;
	}

	public String getAuthor() {
		return author;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public int getLength() {
		return length;
	}

	public String getText() {
		return text;
	}

	public int getPriority() {
		return priority;
	}

	int ordinal;
	String text;
	int priority;
	int length;
	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	String author;
	String heading;
}
