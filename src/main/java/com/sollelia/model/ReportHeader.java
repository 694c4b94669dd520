/*
 * Carries a report's title text and its size and version numbers, each in its own field set
 * through a setter. rowCount, columnCount and pageCount are not derived from one another, so a
 * header can hold rowCount 100 with pageCount 0 if only one is set.
 */
package com.sollelia.model;

public class ReportHeader {

	public String getSubtitle() {
		return subtitle;
	}

	public int getRowCount() {
		return rowCount;
	}

	public int getVersion() {
		return version;
	}

	public String getTitle() {
		return title;
	}

	public int getPageCount() {
		return pageCount;
	}

	int version;
	int rowCount;
	int columnCount;
	String subtitle;
	String title;
	int pageCount;
	String footer;
	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
