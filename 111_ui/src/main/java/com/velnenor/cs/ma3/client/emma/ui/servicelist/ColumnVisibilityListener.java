package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * Listens for changes to the column visibility.
 */
interface ColumnVisibilityListener {

    /**
     * Invoked when the column visibility is changed.
     *
     * @param pColumnVisibility the changed column visibility instance
     */
    void columnVisibilityChanged(ColumnVisibility pColumnVisibility);

    /**
     * Resets the column width (sets default values).
     */
    void resetColumnWidths();

}
