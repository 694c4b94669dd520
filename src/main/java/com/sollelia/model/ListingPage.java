/*
 * Describes one page of a listing: the items, page position, row bounds, sort order and display
 * text, each in its own field. Nothing ties the numbers together, so pageNumber, pageSize,
 * firstRow and lastRow must be kept consistent by the caller. For example, setting pageNumber to 2
 * and pageSize to 10 leaves firstRow at 0.
 */
package com.sollelia.model;

import java.util.List;

public class ListingPage {

	/**
	 * Hands back the List stored by setItems itself, so edits to it change this page's contents;
	 * the raw type allows elements of any class.
	 */
	public List getItems() {
		return items;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public int getLastRow() {
		return lastRow;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public int getCursor() {
		return cursor;
	}

	public String getHeading() {
		return heading;
	}

	public int getRowCount() {
		return rowCount;
	}

	int cursor;
	String heading;
	int rowCount;
	String caption;
	int firstRow;
	int lastRow;
	public void setItems(List items) {
		this.items = items;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setSortOrder(String sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}

	public void setLastRow(int lastRow) {
		this.lastRow = lastRow;
	}

	public void setPageTotal(int pageTotal) {
		this.pageTotal = pageTotal;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setCursor(int cursor) {
		this.cursor = cursor;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}

	List items;
	int pageSize;
	String sortOrder;
	int pageTotal;
	int pageNumber;
}
