package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * The synchronization data of an icon: which version of the icon to have locally.
 */
public class DataIconSynch extends DataIconSynchResult {

    private static final long serialVersionUID = 1L;

    /** The server id of the icon. */
    public long aIconId;

    /** When the icon was last updated on the server. */
    public long aIconLastUpdated;

    /**
     * Creates the synchronization data of an icon.
     *
     * @param pIconId the server id of the icon
     * @param pIconLastUpdated when the icon was last updated on the server
     */
    public DataIconSynch(long pIconId, long pIconLastUpdated) {
        aIconId = pIconId;
        aIconLastUpdated = pIconLastUpdated;
    }
}
