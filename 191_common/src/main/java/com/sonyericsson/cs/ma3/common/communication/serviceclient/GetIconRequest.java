package com.sonyericsson.cs.ma3.common.communication.serviceclient;

import com.sonyericsson.cs.ma3.common.communication.common.ClientRequest;

/**
 * Asks for an icon.
 */
public class GetIconRequest extends ClientRequest {

    private static final long serialVersionUID = 1L;

    /** The icon id. */
    private final long aIconId;

    /** The last updated time stamp of the icon. */
    private final long aLastUpdated;

    /** The secure pass of the icon. */
    private final long aSecurePass;

    /**
     * Creates the request.
     *
     * @param pIconId the icon id
     * @param pLastUpdated the last updated time stamp of the icon
     * @param pSecurePass the secure pass of the icon
     */
    public GetIconRequest(long pIconId, long pLastUpdated, long pSecurePass) {
        aIconId = pIconId;
        aLastUpdated = pLastUpdated;
        aSecurePass = pSecurePass;
    }

    /**
     * Gets the icon id.
     *
     * @return the icon id
     */
    public long getIconId() {
        return aIconId;
    }

    /**
     * Gets the last updated time stamp of the icon.
     *
     * @return the last updated time stamp of the icon
     */
    public long getLastUpdated() {
        return aLastUpdated;
    }

    /**
     * Gets the secure pass of the icon.
     *
     * @return the secure pass of the icon
     */
    public long getSecurePass() {
        return aSecurePass;
    }
}
