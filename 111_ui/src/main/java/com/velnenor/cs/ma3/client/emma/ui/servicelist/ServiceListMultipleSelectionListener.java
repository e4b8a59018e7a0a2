package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * Listener that receives an event when multiple services are selected in the service list.
 *
 */
public interface ServiceListMultipleSelectionListener {

    /**
     * Called when selection in the list changes.
     *
     * @param pNofSelectedRows
     *            The number of selected rows.
     * @param pNofSelectedFromProductConfig
     *            The number of selected rows from product services.
     */
    void listSelectionChanged(int pNofSelectedRows, int pNofSelectedFromProductConfig);
}
