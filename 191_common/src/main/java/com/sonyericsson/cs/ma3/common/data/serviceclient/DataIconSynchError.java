package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * An error from the server when synchronizing an icon.
 */
public class DataIconSynchError extends DataIconSynchResult {

    private static final long serialVersionUID = 1L;

    /** The error message. */
    public String aErrorMessage;

    /**
     * Creates an icon synchronization error.
     *
     * @param pErrorMessage the error message
     */
    public DataIconSynchError(String pErrorMessage) {
        aErrorMessage = pErrorMessage;
    }
}
