package com.velnenor.cs.ma3.serviceclient.core.service.execute;

/**
 * A software of the device for the tracking report: its type, number and version, in a phase of
 * the update, and the SPC code it goes with.
 */
public class DeviceSoftwareInfo {

    /** The version of the software. */
    private String aSwVersion;

    /** The (product) number of the software. */
    private String aSwNumber;

    /** The type of the software, e.g. "CXC" or "CDA". */
    private final String aSwType;

    /** The phase of the update. */
    private final DeviceUpdateContext aDeviceUpdateContext;

    /** The sequence number of the software, 1 for the first. */
    private final int aSequenceNumber;

    /** The SPC code of the software, may be null. */
    private String aSpc;

    /**
     * Creates a software info.
     *
     * @param pSwVersion the version of the software, may be null
     * @param pSwNumber the number of the software, may be null
     * @param pSwType the type of the software, e.g. "CXC" or "CDA"
     * @param pDeviceUpdateContext the phase of the update
     * @param pSequenceNumber the sequence number of the software, 1 for the first
     * @param pSpc the SPC code of the software, may be null
     */
    public DeviceSoftwareInfo(String pSwVersion, String pSwNumber, String pSwType,
            DeviceUpdateContext pDeviceUpdateContext, int pSequenceNumber, String pSpc) {
        aSwVersion = pSwVersion;
        aSwNumber = pSwNumber;
        aSwType = pSwType;
        aDeviceUpdateContext = pDeviceUpdateContext;
        aSequenceNumber = pSequenceNumber;
        aSpc = pSpc;
    }

    public String getSwNumber() {
        return aSwNumber;
    }

    public void setSwNumber(String pSwNumber) {
        aSwNumber = pSwNumber;
    }

    public String getSwVersion() {
        return aSwVersion;
    }

    public void setSwVersion(String pSwVersion) {
        aSwVersion = pSwVersion;
    }

    /**
     * @param pSpc the SPC code of the software, may be null
     */
    public void setSpc(String pSpc) {
        aSpc = pSpc;
    }

    /**
     * Checks if this is the software of a type, phase and sequence number.
     *
     * @param pSwType the type of the software
     * @param pDeviceUpdateContext the phase of the update
     * @param pSequenceNumber the sequence number of the software
     * @return true if all three match
     */
    public boolean matches(String pSwType, DeviceUpdateContext pDeviceUpdateContext, int pSequenceNumber) {
        return aSequenceNumber == pSequenceNumber && aDeviceUpdateContext == pDeviceUpdateContext
                && (aSwType == null ? pSwType == null : aSwType.equals(pSwType));
    }
}
