package com.velnenor.cs.ma.fc.core.equipment.deviceunit;

public interface DeviceUnitConfiguration {
    /**
     * @return The minimum cleanup interval limit
     */
    long getMinDeviceCleanupInterval();

    /**
     * @return The minimum cleanup limit
     */
    int getMinDeviceCleanupLimit();

    /**
     * Sets interval and limit together, so the pair is always configured as one; the getters above
     * give their lower bounds.
     */
    void configureDeviceCleanup(long interval, int limit);

    /**
     * @return Cleanup interval
     */
    long getDeviceCleanupInterval();

    /**
     * @return Cleanup limit
     */
    int getDeviceCleanupLimit();

    /**
     * @return Whether USB high speed is enabled
     */
    boolean isUsbHiSpeedEnabled();

    /**
     * Enables or disables USB high speed.
     */
    void setUsbHiSpeed(boolean enabled);
}
