/*
 * Stand-in for a cell of the PatternView library (com.eftimoff:patternview, not served): one dot of
 * the pattern grid, by row and column.
 */
package com.eftimoff.patternview.cells;

public class Cell {
    private final int row;
    private final int column;

    public Cell(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
