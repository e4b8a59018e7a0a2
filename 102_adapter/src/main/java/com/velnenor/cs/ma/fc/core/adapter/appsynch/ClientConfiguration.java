package com.velnenor.cs.ma.fc.core.adapter.appsynch;

/**
 * The ClientConfiguration contains external client specific instructions.
 */
public class ClientConfiguration {

    /**
     * Defaults to false; it must be set before an ApplicationSyncherImpl is created to take
     * effect.
     */
    private static boolean aPerformUpdate = false;

    /**
     * Private constructor.
     */
    private ClientConfiguration() {
    }

    /**
     * Sets the perform update flag.
     *
     * @param performUpdate
     *            is true if the client should perform update automatically.
     */
    public static void setPerformUpdate(final boolean performUpdate) {
        // Static and unsynchronized, so the value is shared by all callers.
        aPerformUpdate = performUpdate;
    }

    /**
     * @return the perform update flag.
     */
    public static boolean isPerformUpdate() {
        return aPerformUpdate;
    }

}
