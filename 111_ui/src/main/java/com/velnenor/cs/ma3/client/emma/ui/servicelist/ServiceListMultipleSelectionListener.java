package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * Listener that receives an event when multiple services are selected in the service list.
 *
 */
public interface ServiceListMultipleSelectionListener {

    /**
     * Called when selection in the list changes.
     *
     * @param pTotalNumberOfItems
     *            The total number of rows.
     * @param pNumberOfSelectedItems
     *            The number of selected rows.
     */
    void listSelectionChanged(int pTotalNumberOfItems, int pNumberOfSelectedItems);
}
