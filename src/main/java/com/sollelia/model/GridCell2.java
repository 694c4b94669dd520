/*
 * Mutable row and column pair, both starting at 0 and accepting any int, negatives included, with
 * no bounds check.
 */
package com.sollelia.model;

public class GridCell2 {
    int row;              // 行号
    int column;           // 列号

    public GridCell2() {
        // 默认构造函数
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }
}
