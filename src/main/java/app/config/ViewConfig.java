package app.config;

/**
 * One day cell of the survivor month calendar: the date (rowHeight = year, columnCount = month,
 * pageWidth = day, pageHeight = day of week) and the day's survivor record (gapSize = the
 * survivor id, 0 when none; maxItems = its kind, 0, 1 or more; padding = its order; scale = its weight).
 */
public class ViewConfig {
    int rowHeight;
    int columnCount;
    int pageWidth;
    int pageHeight;
    int gapSize;
    int maxItems;
    int padding;
    float scale;

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getGapSize() {
        return gapSize;
    }

    public void setGapSize(int gapSize) {
        this.gapSize = gapSize;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
