/*
 * Describes one catalog item by publication data and position numbers, each held in its own field
 * with a setter and, for most, a getter. Values pass through unchanged, and no method here relates
 * them to one another.
 */
package com.sollelia.model;

import java.util.List;

public class CatalogEntry {

	/**
	 * Returns the same List object that setChapters stored, not a copy, so changes made through
	 * the returned list show up in this entry. The raw List type lets elements of any type in.
	 */
	public List getChapters() {
		return chapters;
	}

	public String getPublisher() {
		return publisher;
	}

	public int getYear() {
		return year;
	}

	public int getCopies() {
		return copies;
	}

	public String getEdition() {
		return edition;
	}

	public int getPages() {
		return pages;
	}

	public int getVolume() {
		return volume;
	}

	public String getIsbn() {
		return isbn;
	}

	public String getIdentifier() {
		return identifier;
	}

	List chapters;
	String publisher;
	int year;
	int pages;
	int volume;
	int revision;
	String isbn;
	int index;
	
	public void setChapters(List chapters) {
		this.chapters = chapters;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	public void setEdition(String edition) {
		this.edition = edition;
	}

	public void setPages(int pages) {
		this.pages = pages;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setIsbn(String isbn) {
		this.isbn = isbn;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	int ordinal;
	String identifier;
	int copies;
	String edition;
}
