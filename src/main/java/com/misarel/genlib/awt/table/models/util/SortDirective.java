/*
 * Immutable pairing of a column index with a direction: ASCENDING 1, DESCENDING -1 or NOT_SORTED
 * 0. GroupDirective extends it with a bin.
 */
package com.misarel.genlib.awt.table.models.util;

public class SortDirective {

    public static final int ASCENDING = 1;
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;

    /**
     * With column -1 and NOT_SORTED, both isAscending and isDescending return false for this
     * directive.
     */
    public static final SortDirective EMPTY_DIRECTIVE = new SortDirective(-1, NOT_SORTED);

    protected final int directiveColumn;
    protected final int directiveDirection;

    public SortDirective(int column, int direction) {
        directiveColumn = column;
        directiveDirection = direction;
    }

    public int getColumn() {
        return directiveColumn;
    }

    public boolean isDescending() {
        return directiveDirection == DESCENDING;
    }

    public boolean isAscending() {
        return directiveDirection == ASCENDING;
    }

    public int getDirection() {
        return directiveDirection;
    }

}
