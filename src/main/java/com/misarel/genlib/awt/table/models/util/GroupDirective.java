package com.misarel.genlib.awt.table.models.util;

/**
 * Specializes <code>SortDirective</code> to include the bin position for grouping.
 */
public class GroupDirective extends SortDirective {

    /**
     * Bin position, fixed at construction alongside the inherited column and direction.
     */
    protected final int directiveBin;

    public GroupDirective(int column, int direction, int bin) {
        super(column, direction);
        directiveBin = bin;
    }

    public int getBin() {
        return directiveBin;
    }

}
