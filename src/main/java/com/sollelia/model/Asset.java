package com.sollelia.model;

/**
 * A symptom of quitting, as SymptomListRequest fills it: id, name (its title), title (its text),
 * url (image), path (web page), x (how many people have it, the attitude count), y (comments) and
 * width (hot count).
 */
public class Asset {
    int id;
    String name;
    String title;
    String url;
    String path;
    int x;
    int y;
    int width;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
