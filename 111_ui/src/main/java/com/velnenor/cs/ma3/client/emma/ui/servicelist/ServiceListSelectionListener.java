package com.velnenor.cs.ma3.client.emma.ui.servicelist;

/**
 * Implemented by classes which want to be notified whenever
 * the user selects a different item in the table.
 */
public interface ServiceListSelectionListener {

    /**
     * Note: When the table is sorted this may not correlate to the user
     * actually selecting or changing a selection.
     * 
     * @param pServiceItem
     * @param pCheckedItemChanged
     * true if the setter has notified this event due to the state of
     * the check box has changed.
     * 
     * false if the setter has notified this event due to the selection of another row.
     */
    void serviceSelected(ServiceListItem pServiceItem, boolean pCheckedItemChanged);

}
