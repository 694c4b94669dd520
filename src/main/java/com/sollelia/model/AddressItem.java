package com.sollelia.model;

/**
 * One entry of the server's region list (province, city or town): id, name and how many entries
 * lie under it.
 */
public class AddressItem {
    int id;
    String name;
    int childCount;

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

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
}
