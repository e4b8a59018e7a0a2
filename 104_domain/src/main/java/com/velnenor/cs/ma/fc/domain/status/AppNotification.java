package com.velnenor.cs.ma.fc.domain.status;

/**
 * Show notifications to the user via some kind of UI.
 * 
 */
public interface AppNotification {

    /**
     * Displays an error.
     * 
     * @param pSummary summary of the error
     */
    void displayError(String pSummary);

    /**
     * Displays an error.
     * 
     * @param pSummary summary of the error
     * @param pDetail details of the error
     */
    void displayError(String pSummary, String pDetail);
}
