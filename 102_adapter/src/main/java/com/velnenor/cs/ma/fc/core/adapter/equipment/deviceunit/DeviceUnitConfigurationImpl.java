/*
 * Stores the device cleanup interval, the cleanup limit and a USB high-speed flag in preference
 * storage, and reads them back. The storage is fetched once in the constructor and used by every
 * getter and setter. configureDeviceCleanup raises each value to its floor, saves both values and
 * then asks the DeviceCleanup to reschedule. A BackingStoreException from any save is rethrown as
 * an EmmaRuntimeException.
 */
package com.velnenor.cs.ma.fc.core.adapter.equipment.deviceunit;

import com.velnenor.cs.ma.client.core.EmmaRuntimeException;
import com.velnenor.cs.ma.devicecleanup.DeviceCleanup;
import com.velnenor.cs.ma.fc.core.equipment.deviceunit.DeviceUnitConfiguration;
import com.velnenor.cs.ma3.serviceclient.core.properties.CorePreferences;
import com.velnenor.cs.osgi.preferences.PreferenceKey;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import org.osgi.service.prefs.BackingStoreException;

/**
 * This class is used to configure device cleanup
 */
public class DeviceUnitConfigurationImpl implements DeviceUnitConfiguration{

    /**
     * Whether USB high speed is enabled; off unless the user turns it on.
     */
    static final PreferenceKey<Boolean> USB_HI_SPEED_ENABLED = new PreferenceKey<Boolean>("usb", "hispeed.enabled",
            Boolean.FALSE, PreferenceKey.ScopeType.INSTANCE);

    private final DeviceCleanup aDevInsRemover;
    /**
     * Obtained once in the constructor and shared by all reads and writes.
     */
    private PreferenceStorage aPreferenceStore;


    /**
     * Handle the device cleanup
     * @param aDevInsRemover
     */
    public DeviceUnitConfigurationImpl(DeviceCleanup aDevInsRemover){
        this.aDevInsRemover = aDevInsRemover;
        aPreferenceStore = PreferenceStorageProvider.getStorageService();
    }

    @Override
    public void configureDeviceCleanup(long interval, int limit){
        // Each value is raised to its floor and larger values are kept. For example, an interval
        // of 60000 becomes 300000 and a limit of 3 becomes 10, while 600000 and 25 stay as they
        // are.
        long cleanupInterval = Math.max(interval, 300000L);
        int cleanupLimit = Math.max(limit, 10);

        try {
            // If the interval save fails, the limit is not saved and no rescheduling happens.
            aPreferenceStore.saveLong(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL, cleanupInterval);
            aPreferenceStore.saveInteger(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT, cleanupLimit);
        } catch (BackingStoreException e) {
            throw new EmmaRuntimeException("Failed to set device instance removal preference: " + e.getMessage(), e);
        }

        // Rescheduling runs only after both values are saved.
        aDevInsRemover.scheduleDeviceCleanup();
    }

    @Override
    public long getDeviceCleanupInterval(){
        // Returns the stored value as it is; no floor is applied on read.
        long cleanupInterval = aPreferenceStore.getLongValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL);

        return cleanupInterval;
    }

    @Override
    public int getDeviceCleanupLimit(){
        int cleanupLimit = aPreferenceStore.getIntegerValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT);

        return cleanupLimit;
    }

    /**
     * Get the minimum cleanup interval
     * @return min interval
     */
    public long getMinDeviceCleanupInterval(){
        // Must stay equal to the floor used in configureDeviceCleanup.
        return 300000L;
    }

    /**
     * Get the minimum cleanup limit
     * @return min limit
     */
    public int getMinDeviceCleanupLimit(){
        // Must stay equal to the limit floor used in configureDeviceCleanup.
        return  10;
    }

    @Override
    public boolean isUsbHiSpeedEnabled(){
        return aPreferenceStore.getBooleanValue(USB_HI_SPEED_ENABLED);
    }

    @Override
    public void setUsbHiSpeed(boolean enabled){
        try {
            aPreferenceStore.saveBoolean(USB_HI_SPEED_ENABLED, enabled);
        } catch (BackingStoreException e) {
            throw new EmmaRuntimeException("Failed to set USB high speed preference: " + e.getMessage(), e);
        }
    }
}
