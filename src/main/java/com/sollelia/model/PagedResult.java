/*
 * Mutable holder for one event entry plus paging fields: each accessor reads or writes one field
 * with no validation, and no field is computed from another.
 */
package com.sollelia.model;

import java.util.ArrayList;

/**
 * One event (activity) entry with its paging fields: every field is set directly.
 */
public class PagedResult {
    String filter;
    /**
     * Set only by callers; nothing here derives hasMore from page, pageSize, offset or total, so
     * it can disagree with them.
     */
    boolean hasMore;
    int id;
    /**
     * Raw ArrayList: the element type is unchecked, and it stays null until setItems is called.
     */
    ArrayList items;
    int limit;
    /**
     * offset and page/pageSize are separate fields; nothing keeps offset equal to page times
     * pageSize, so callers set whichever pair the reader uses.
     */
    int offset;
    int page;
    int pageSize;
    String query;
    int sortOrder;
    String subtitle;
    String title;
    int total;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getItems.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
