/*
 * Names a cell of a grid by row and column, with a label that plays no part in equality.
 */
package com.sollelia.model;

public class GridCell {
    int row;
    String label;
    int column;

    public int getRow() {
        return row;
    }

    public String getLabel() {
        return label;
    }

    public int getColumn() {
        return column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Label is ignored; (1,2) and (0,33) both hash to 33 yet are not equal. Changing row or column
     * while a cell is used as a hash key strands it.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof GridCell) {
            GridCell cell = (GridCell) other;
            if (this.row == cell.getRow() && this.column == cell.getColumn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 31 * row + column;
    }

    public void setColumn(int column) {
        this.column = column;
    }
    
}
