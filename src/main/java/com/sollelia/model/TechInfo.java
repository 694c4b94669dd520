package com.sollelia.model;

/**
 * A member of a survivor group, as SurvivorUserListApi fills it: id, name, level (user type) and
 * description (head photo thumbnail url).
 */
public class TechInfo {
    int id;
    String name;
    int level;
    String description;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
