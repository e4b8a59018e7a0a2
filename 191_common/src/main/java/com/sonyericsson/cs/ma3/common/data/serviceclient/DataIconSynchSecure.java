package com.sonyericsson.cs.ma3.common.data.serviceclient;

/**
 * The synchronization data of an icon together with the secure pass needed to download it.
 */
public class DataIconSynchSecure extends DataIconSynch {

    private static final long serialVersionUID = 1L;

    /** The secure pass that gives access to the icon. */
    public long aSecurePass;

    /**
     * Creates the synchronization data of an icon with its secure pass.
     *
     * @param pIconId the server id of the icon
     * @param pIconLastUpdated when the icon was last updated on the server
     * @param pSecurePass the secure pass that gives access to the icon
     */
    public DataIconSynchSecure(long pIconId, long pIconLastUpdated, long pSecurePass) {
        super(pIconId, pIconLastUpdated);
        aSecurePass = pSecurePass;
    }
}
