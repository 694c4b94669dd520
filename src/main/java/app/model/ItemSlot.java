/*
 * Mutable holder for a slot's index, count and float weight, with four public static int codes
 * valued 1 to 4 that nothing in this class reads.
 */
package app.model;

public class ItemSlot {

    public static int CODE_1 = 1;
    public static int CODE_2 = 2;

    public static int CODE_3 = 3;
    public static int CODE_4 = 4;

    int index;
    int count;
    float weight;


    public int getCount() {
        return count;
    }

    public int getIndex() {
        return index;
    }

    public float getWeight() {
        return weight;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }


}
