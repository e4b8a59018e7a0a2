package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * This interface is used to keep track of which columns that are visible in the table.
 */
public interface ColumnVisibility {

    /**
     * Returns whether or not the column is visible.
     * @param pColumnIndex The column to query for.
     * @return {@code true} if the column is visible
     */
    boolean isVisible(int pColumnIndex);

    /**
     * Alters the visibility of a column.
     * @param pColumnIndex The column to change.
     * @param pVisibility New visibility of the column.
     */
    void setVisible(int pColumnIndex, boolean pVisibility);

    /**
     * Sets a listener defined in this package that will be triggered on change.
     * @param pListener Listener to trigger on change.
     */
    void setVisibilityChangeListener(ColumnVisibilityListener pListener);
}
