package com.velnenor.swup.rca.api;

import com.velnenor.swup.rca.api.xml.ClientInfoRepresentation;
import com.velnenor.swup.rca.api.xml.SystemInfoRepresentation;

/**
 * This is a class used for handling the RCA representation.
 */
public class RCARepresentation {

    private ClientInfoRepresentation aClientInfoRepresentation = new ClientInfoRepresentation();
    private SystemInfoRepresentation aSystemInfoRepresentation = new SystemInfoRepresentation();
    /**
     * Null until set; consumers must handle null TA data.
     */
    private byte[] aMiscTaData = null;
    /**
     * Null until set, even when the included flag is true.
     */
    private byte[] aAppsLogData = null;
    private boolean aAppsLogIncluded = false;

    /**
     * Get client info packet
     *
     * @return Client info packet element
     */
    public ClientInfoRepresentation getClientInfoRepresentation() {
        return aClientInfoRepresentation;
    }

    /**
     * Get system info packet
     *
     * @return System info packet element
     */
    public SystemInfoRepresentation getSystemInfoRepresentation() {
        return aSystemInfoRepresentation;
    }

    /**
     * Get Misc ta data
     *
     * @return TA data
     */
    public byte[] getMiscTaData() {
        return aMiscTaData;
    }

    /**
     * Set misc TA data
     *
     * @param data updated Misc ta data
     */
    public void setMiscTaData(byte[] data) {
        aMiscTaData = data;
    }

    /**
     * Get Apps log data
     *
     * @return Apps log data
     */
    public byte[] getAppsLogData() {
        return aAppsLogData;
    }

    /**
     * Set Apps log data
     *
     * @param data updated Apps log data
     */
    public void setAppsLogData(byte[] data) {
        aAppsLogData = data;
        // Setting data always marks the log as included, even when data is null; call
        // setAppsLogIncluded afterwards to override.
        aAppsLogIncluded = true;
    }

    /**
     * Get if apps log is included
     *
     * @return if apps log is included
     */
    public boolean isAppsLogIncluded() {
        return aAppsLogIncluded;
    }

    /**
     * Set if apps log is included
     *
     * @param isIncluded True if apps log is included
     */
    public void setAppsLogIncluded(boolean isIncluded) {
        // Changes only the flag; any data already set is kept, so the flag and data can disagree.
        aAppsLogIncluded = isIncluded;
    }
}
