/*
 * Holds two mutable ints, first and second, with no equality beyond Object's identity.
 */
package com.sollelia.model;

public class IntPair {
    int first;
    int second;

    public IntPair (int first, int second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Sets both fields to 0, the same values the int fields would take by default.
     */
    public IntPair() {
        this.first = 0;
        this.second = 0;
    }
    
    public int getSecond() {
        return second;
    }

    public int getFirst() {
        return first;
    }

    public void setSecond(int value) {
        this.second = value;
    }

    public void setFirst(int value) {
        this.first = value;
    }
    
}
