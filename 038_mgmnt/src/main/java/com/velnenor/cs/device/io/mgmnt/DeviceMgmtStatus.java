package com.velnenor.cs.device.io.mgmnt;

/**
 * The device mgmt support information.
 */
public class DeviceMgmtStatus {

    /**
     * Immutable once constructed. Both flags are fixed by the caller and only reported back.
     */
    private final boolean aX1SupportEnabled;
    private final boolean aRestartNeeded;

    /**
     * Constructs a DeviceMgmtStatus instance with the supplied
     * parameters.
     *
     * @param pX1SupportEnabled indicates whether X1 is supported or not.
     * @param pRestartNeeded indicates whether restartNeeded or not.
     */
    public DeviceMgmtStatus(final boolean pX1SupportEnabled, final boolean pRestartNeeded) {
        // Plain value holder with no validation. Every combination of the two flags is accepted as
        // given.
        aX1SupportEnabled = pX1SupportEnabled;
        aRestartNeeded = pRestartNeeded;
    }

    /**
     * Returns true if X1 communication is supported.
     * @return the X1 enabled flag.
     */
    public boolean isX1Supported() {
        return aX1SupportEnabled;
    }

    /**
     * Returns true if a restart is needed.
     * @return true if restarting is needed.
     */
    public boolean isRestartNeeded () {
        return aRestartNeeded;
    }
}
