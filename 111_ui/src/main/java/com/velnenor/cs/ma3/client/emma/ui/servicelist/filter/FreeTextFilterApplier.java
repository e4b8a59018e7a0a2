package com.velnenor.cs.ma3.client.emma.ui.servicelist.filter;

/**
 * Receives the current filter text from the widgets built by FreeTextFilterCompositeFactory.
 */
public interface FreeTextFilterApplier {

    /**
     * Applies a filter selected by the user.
     * 
     * @param selectedText
     *            The text to apply the filter on.
     */
    void applyTextFilter(String selectedText);

}
