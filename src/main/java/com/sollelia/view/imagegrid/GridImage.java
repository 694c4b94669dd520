/*
 * Holds one grid entry; SKImageGridView reads these fields directly, and an entry with an empty
 * url marks the "add" placeholder cell.
 */
package com.sollelia.view.imagegrid;

public class GridImage {
    String path;
    String url;
    int width;
    int height;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
