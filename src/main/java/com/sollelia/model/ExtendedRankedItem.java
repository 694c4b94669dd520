/*
 * Adds an int bonus to RankedItem; ordering ignores the bonus and still uses rank alone.
 */
package com.sollelia.model;

public class ExtendedRankedItem extends RankedItem {
    int bonus;

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
    
}
