package com.velnenor.cs.ma.devicecleanup;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.devicemanager.DeviceManagerHelper;
import com.velnenor.cs.deviceremover.DeviceRemoverHelper;
import com.velnenor.cs.deviceremover.api.DeviceMatchList;
import com.velnenor.cs.ma.devicecleanup.internal.DeviceCleanupErrorCodes;
import com.velnenor.cs.ma.devicecleanup.internal.DeviceMatchListImpl;
import com.velnenor.cs.ma.fc.device.config.NetworkDeviceData;
import com.velnenor.cs.ma3.serviceclient.core.properties.CorePreferences;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.osgi.preferences.PreferenceStorage;
import com.velnenor.cs.osgi.preferences.PreferenceStorageProvider;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Class for cleaning up phantom and redundant device instances from the MA
 * Device Registry.
 * 
 */
public class DeviceCleanup {
    /**
     * One logger is shared by every instance and by the timer thread.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger(); //$NON-NLS-1$
    private static DeviceCleanup aInstance = null;
    private final DeviceManagerHelper aDeviceManagerHelper;
    private final DeviceRemoverHelper aDeviceRemoverHelper;
    private final PreferenceStorage aPreferenceStore;
    /**
     * Static, so the list built by the last run of processDevices is visible to every instance;
     * countDevices reads it and must run after it is rebuilt.
     */
    private static DeviceMatchList aDeviceMatchList = null;
    public static final int MIN_DEVICE_COUNT = 10;
    /**
     * 1 * 5 * 60 * 1000 = 300000 ms; setDeviceCleanupInterval raises any smaller preference value
     * to this.
     */
    public static final long MIN_DEVICE_CLEANUP_INTERVAL = 1 * 5 * 60 * 1000L; // 5 minutes
    private long aDeviceCleanupInterval = MIN_DEVICE_CLEANUP_INTERVAL;
    /**
     * Starts at the minimum and is replaced from preferences before each scheduling.
     */
    private int aDeviceCleanupLimit = MIN_DEVICE_COUNT;
    /**
     * True from scheduling until scheduleDeviceCleanup() cancels the task; guards against starting
     * a second timer.
     */
    private boolean aDeviceCleanupScheduled = false;
    private TimerTask aDeviceCleanupTimerTask = null;
    
    /**
     * Constructor.
     */
    DeviceCleanup() {
        aDeviceManagerHelper = new DeviceManagerHelper();
        aDeviceRemoverHelper = new DeviceRemoverHelper();
        aPreferenceStore = PreferenceStorageProvider.getStorageService();
    }
    
    /**
     * Singleton method.
     * @return Singleton instance of this class
     */
    public static DeviceCleanup getInstance() {
        // The check and assignment are not synchronized, so two threads calling this at once could
        // each create an instance.
        if (aInstance == null) {
            aInstance = new DeviceCleanup();
        }
        return aInstance;
    }
    
    /**
     * Starts device cleanup if the feature is enabled and the device remover is available.
     * <p>
     * First device cleanup is scheduled to start after one second.
     */
    public void startDeviceCleanup() {
        // Both the preference and the remover must be present; otherwise nothing is scheduled and
        // no timer thread is created.
        if (aPreferenceStore.getBooleanValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_ENABLED)
                && aDeviceRemoverHelper.isAvailable()) {
            // Get preference values and set them to be used
            setDeviceCleanupInterval(aPreferenceStore.getLongValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL));
            // Limits are read before scheduling so the first run logs and uses the clamped values.
            setDeviceCountLimit(aPreferenceStore.getIntegerValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT));
            // Schedule device cleanup to start in 1 second
            scheduleDeviceCleanup(1000L);
        }
    }
    
    /**
     * Schedules a new run of device cleanup if the feature is enabled and the device
     * remover is available.
     * This is the method which should be called if the preferences have changed to 
     * ensure that new values are used.
     */
    public void scheduleDeviceCleanup() {
        // When the feature is disabled or the remover is unavailable, an existing schedule is left
        // running.
        if (aPreferenceStore.getBooleanValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_ENABLED)
                && aDeviceRemoverHelper.isAvailable()) {
            // Get preference values in case they have changed and set them to be used
            setDeviceCleanupInterval(aPreferenceStore.getLongValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_INTERVAL));
            setDeviceCountLimit(aPreferenceStore.getIntegerValue(CorePreferences.DEVICE_INSTANCE_CLEANUP_LIMIT));
            // The old task must be cancelled and the flag cleared first, because the private
            // scheduleDeviceCleanup returns early while the flag is set and the new interval would
            // never apply.
            if (aDeviceCleanupScheduled) {
                // Cancel previous scheduling of task so new task scheduling can be made
                aDeviceCleanupTimerTask.cancel();
                aDeviceCleanupScheduled = false;
            }
            // After a reschedule, the first new run waits a full interval rather than one second.
            scheduleDeviceCleanup(aDeviceCleanupInterval);
        }
    }

    /**
     * Sets the time between each device cleanup run.
     * If parameter value is lower than minimum, then minimum is used instead.
     *
     * @param aDeviceCleanupInterval the time between each device cleanup, in milliseconds
     */
    private void setDeviceCleanupInterval(long aDeviceCleanupInterval) {
        // The value is stored first, so the log message below reports the rejected value; the
        // minutes in it use integer division, e.g. 90000 ms logs as 1.
        this.aDeviceCleanupInterval = aDeviceCleanupInterval;
        if (this.aDeviceCleanupInterval < MIN_DEVICE_CLEANUP_INTERVAL) {
            aLogger.debug("Specified device cleanup interval ("
                    + this.aDeviceCleanupInterval / (60 * 1000L)
                    + ") shorter than allowed minimum. Using " //$NON-NLS-1$ //$NON-NLS-2$
                    + (MIN_DEVICE_CLEANUP_INTERVAL / (60 * 1000L))
                    + " minutes."); //$NON-NLS-1$
            this.aDeviceCleanupInterval = MIN_DEVICE_CLEANUP_INTERVAL;
        }
    }

    /**
     * Sets the device count limit above which device removal is performed.
     * If parameter value is lower than minimum, then minimum is used instead.
     *
     * @param aDeviceCleanupLimit the device count limit
     */
    private void setDeviceCountLimit(int aDeviceCleanupLimit) {
        // The value is stored first so the rejected value can be logged; for example, 3 is logged
        // and then replaced by 10.
        this.aDeviceCleanupLimit = aDeviceCleanupLimit;
        if (this.aDeviceCleanupLimit < MIN_DEVICE_COUNT) {
            aLogger.debug("Specified device count limit (" //$NON-NLS-1$
                    + this.aDeviceCleanupLimit
                    + ") lower than allowed minimum. Using " //$NON-NLS-1$
                    + MIN_DEVICE_COUNT
                    + "."); //$NON-NLS-1$
            this.aDeviceCleanupLimit = MIN_DEVICE_COUNT;
        }
    }

    /**
     * Schedule device cleanup
     * @param aExpirationTime delay in milliseconds before the first run
     */
    private void scheduleDeviceCleanup(long aExpirationTime) {
        // A second call while a task is scheduled is ignored, including its delay argument.
        if (aDeviceCleanupScheduled) {
            // Cleanup has already been scheduled.
            aLogger.debug("Device cleanup has already been scheduled."); //$NON-NLS-1$
            return;
        }
        aLogger.info("Scheduling device cleanup to run first time in " //$NON-NLS-1$
                + (aExpirationTime / 1000L)
                + " seconds, using intervals of " //$NON-NLS-1$
                + (aDeviceCleanupInterval / (60 * 1000L))
                + " minutes and a device count limit of " //$NON-NLS-1$
                + aDeviceCleanupLimit
                + "."); //$NON-NLS-1$
        // The flag is set before the timer starts, so the task is already marked scheduled when
        // its first run begins.
        aDeviceCleanupScheduled = true;
        aDeviceCleanupTimerTask =
            new TimerTask() {
            public void run() {
                // Renames the timer's own thread, so the name shows in logs from processDevices.
                Thread.currentThread().setName("DeviceCleanup Thread"); //$NON-NLS-1$
                processDevices();
            }
        };
        // Each call creates a new Timer with its own thread; cancelling the task does not end that
        // Timer.
        new Timer().schedule(aDeviceCleanupTimerTask, aExpirationTime, aDeviceCleanupInterval);
    }
    
    /**
     * Cleans up the Device Registry of redundant and phantom device instances.
     */
    public void processDevices() {
        // The match lists are rebuilt on every run, so configuration changes apply without
        // rescheduling.
        aLogger.debug("Fetching lists for device cleanup."); //$NON-NLS-1$

        // Get bundle context of the bundle containing this class
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        // Create service utility for getting FC configuration device data 
        DeviceConfigServiceUtility deviceConfigUtility = new DeviceConfigServiceUtility(bundleContext);
        // Get lists of clean up devices
        List<VidPid> vidPidList = deviceConfigUtility.getAllCleanUpDevices();
        List<NetworkDeviceData> networkDeviceList = deviceConfigUtility.getDeviceCleanupNetworkDevices();
        // Create the internal device lists used for device cleanup
        aDeviceMatchList = new DeviceMatchListImpl(vidPidList, networkDeviceList);
        // Get device count
        int deviceCount = countDevices();
        // Removal happens only when the count is strictly above the limit; a count equal to the
        // limit removes nothing.
        if (deviceCount > aDeviceCleanupLimit) {
            // The device count is larger than the limit - will try to perform device removal
            aDeviceRemoverHelper.setDeviceMatchList(aDeviceMatchList);
            int removedDevices = aDeviceRemoverHelper.removeDevices();
            // A warning is logged whenever fewer devices were removed than were counted; for
            // example, 15 counted and 12 removed.
            if (deviceCount > removedDevices) {
                aLogger.warn(DeviceCleanupErrorCodes.EC_D2_800, "Potential problem with device cleanup; removed "
                        + "devices: " + removedDevices
                        + ", counted devices: " + deviceCount
                        + ", device count limit: " + aDeviceCleanupLimit
                        + "."); //$NON-NLS-1$
            }
        }
    }

    /**
     * Counts the SEMC devices eligible for removal.
     * @return The number of SEMC devices eligible for removal.
     */
    private int countDevices() {
        // The start time is taken so the elapsed time can be logged below.
        long deviceCountStartTime = System.currentTimeMillis();
        int deviceCount = 0;
        int devicesCounted = 0;
        // Count non-present SEMC network devices
        devicesCounted = aDeviceManagerHelper.countDeviceInstances(aDeviceMatchList.getNetworkDeviceMatchList(),
                                                                   1, 1);
        // The trace message is included even when the count is zero.
        aLogger.trace("Counted " // $NON-NLS-1$
                + devicesCounted
                + " non-present SEMC network devices."); //$NON-NLS-1$
        // The total is the sum of the network and VID/PID counts; for example, 4 + 9 = 13.
        deviceCount = deviceCount + devicesCounted;
        // Count non-present SEMC VID/PID devices
        devicesCounted = aDeviceManagerHelper.countDeviceInstances(aDeviceMatchList.getStandardDeviceMatchList(),
                                                                   2, 1);
        aLogger.trace("Counted " // $NON-NLS-1$
                + devicesCounted
                + " non-present SEMC VID/PID devices."); //$NON-NLS-1$
        deviceCount = deviceCount + devicesCounted;
        // Show devices eligible for removal
        if (deviceCount > 0) {
            aLogger.info("Counted "    //$NON-NLS-1$
                    + Integer.toString(deviceCount)
                    + " SEMC devices eligible for removal."); //$NON-NLS-1$
            // Calculate device counting elapsed time in seconds
            long thisDeviceCountTime = (System.currentTimeMillis() - deviceCountStartTime) / 1000L;
            aLogger.debug("Device count finished, elapsed time: " //$NON-NLS-1$
                    + thisDeviceCountTime
                    + " s."); //$NON-NLS-1$
        }
        return deviceCount;
    }

}
