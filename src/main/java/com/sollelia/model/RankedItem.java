/*
 * Abstract base whose instances are ordered by rank alone through the raw Comparable interface.
 */
package com.sollelia.model;

public abstract class RankedItem implements Comparable {
    int rank;
    String title;
    String code;
    int weight;
    int level;

    /**
     * Casts the argument, so a non-RankedItem throws ClassCastException and null throws
     * NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        return this.compareByRank((RankedItem) o);
    }

    /**
     * Ranks 3 and 5 give -2, so lower ranks sort first. Equal ranks give 0, so a TreeSet keeps
     * only one of two items that share a rank.
     */
    public int compareByRank(RankedItem other) {
        return this.getRank() - other.getRank();
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public int getWeight() {
        return weight;
    }

    public int getRank() {
        return rank;
    }

    public String getCode() {
        return code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setCode(String code) {
        this.code = code;
    }
    
}
