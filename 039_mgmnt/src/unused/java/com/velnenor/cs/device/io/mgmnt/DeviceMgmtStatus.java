package com.velnenor.cs.device.io.mgmnt;

/**
 * Class which keeps data used to show the status of device management.
 */
public class DeviceMgmtStatus {

    /**
     * Both flags are fixed at construction. A status object is a snapshot and never changes
     * afterwards.
     */
    private final boolean aX1SupportEnabled;
    private final boolean aRestartNeeded;

    /**
     * Constructor for the device management status.
     *
     * @param x1SupportEnabled
     *            a boolean showing whether the X1 support is enabled or not.
     * @param restartNeeded
     *            a boolean showing whether the platform restart is needed or not.
     */
    public DeviceMgmtStatus(final boolean x1SupportEnabled,
                             final boolean restartNeeded) {
        // Plain copies of the arguments, with no validation or cross-checking between the two
        // flags.
        this.aX1SupportEnabled = x1SupportEnabled;
        this.aRestartNeeded = restartNeeded;
    }

    /**
     * Gets whether support for X1 accessories is enabled or not.
     *
     * @return A boolean value. True if the support is enabled, otherwise false.
     */
    public boolean isX1Supported() {
        return aX1SupportEnabled;
    }

    /**
     * Gets whether platform restart is needed or not.
     *
     * @return A boolean value. True if a restart is needed, otherwise false.
     */
    public boolean isRestartNeeded() {
        return aRestartNeeded;
    }
}
