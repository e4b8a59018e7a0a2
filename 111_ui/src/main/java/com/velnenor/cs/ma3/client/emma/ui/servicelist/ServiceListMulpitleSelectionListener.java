package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * Implemented by classes which want to be notified if the number of selected items changes.
 */
public interface ServiceListMulpitleSelectionListener {

    /**
     * Invoked when the number of items or selected items changes.
     * @param pTotalNumber
     * the total number of items
     * @param pNumberSelected
     * the number of selected items
     */
    void listSelectionChanged(int pTotalNumber, int pNumberSelected);

}
