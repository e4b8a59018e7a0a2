package com.velnenor.cs.device.io.diag;

/**
 * APN data representation
 */
public class APN {

    // Private fields
    /** The APN class */
    private byte aApnClass;

    /** The IP type */
    private APNIPType aIPType;

    /** The bearer, always 0 */
    private final byte aBearer = 0;

    /** If it is enabled by default */
    private boolean aEnabled;

    /** The NI = network identity */
    private String aNI;

    /** Enum representing the IP types */
    public enum APNIPType {
        /**
         * Declaration order sets each constant's ordinal, so inserting or reordering values
         * changes any ordinal-based mapping.
         */
        IP, IPV6, IPV4V6
    }

    /** IMS APN */
    public static final byte APN_CLASS_IMS = 0x01;
    /** ADMIN APN */
    public static final byte APN_CLASS_ADMIN = 0x02;
    /** NET APN */
    public static final byte APN_CLASS_INTERNET = 0x03;
    /** APP APN */
    public static final byte APN_CLASS_APPLICATION = 0x04;

    /**
     * Creates an empty APN.
     */
    public APN() {

    }

    /**
     * Get the apn class
     *
     * @return The APN class
     */
    public byte getApnClass() {
        // Defaults to 0 on a new APN, which matches none of the APN_CLASS constants.
        return aApnClass;
    }

    /**
     * Set the APN class
     *
     * @param aApnClass
     *            The APN class
     */
    public void setApnClass(final byte aApnClass) {
        // Any byte is accepted; nothing restricts the value to the APN_CLASS constants.
        this.aApnClass = aApnClass;
    }

    /**
     * Get the IP type
     *
     * @return The apn ip type
     */
    public APNIPType getIPType() {
        return aIPType;
    }

    /**
     * Set IP type
     *
     * @param aIPType
     *            The APN IP type
     */
    public void setIPType(final APNIPType aIPType) {
        this.aIPType = aIPType;
    }

    /**
     * Get the bearer type
     *
     * @return byte 0
     */
    public byte getBearer() {
        // Always 0, since the field is final and no setter exists.
        return aBearer;
    }

    /**
     * Check if APN is enabled by default.
     *
     * @return true if APN is enabled.
     */
    public boolean isEnabled() {
        return aEnabled;
    }

    /**
     * Set if APN should be enabled by default
     *
     * @param aEnabled
     *            true if APN should be enabled
     */
    public void setEnabled(final boolean aEnabled) {
        this.aEnabled = aEnabled;
    }

    /**
     * Get the network identity
     *
     * @return The network identity as a string
     */
    public String getNI() {
        return aNI;
    }

    /**
     * Set APN network identifier
     * 
     * @param aNI
     *            APN identifier
     */
    public void setNI(final String aNI) {
        this.aNI = aNI;
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();

        // Each field goes on its own line, and nulls for IP type or NI print as "null".
        sb.append("Class: ").append(this.getApnClass()).append("\n");
        sb.append("IP Type: ").append(this.getIPType()).append("\n");
        sb.append("Bearer: ").append(this.getBearer()).append("\n");
        sb.append("NI: ").append(this.getNI()).append("\n");
        sb.append("Enabled: ").append(this.isEnabled()).append("\n");

        return sb.toString();
    }

}
