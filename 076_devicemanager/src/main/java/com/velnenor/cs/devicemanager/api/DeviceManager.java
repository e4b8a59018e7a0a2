package com.velnenor.cs.devicemanager.api;

import java.util.Collection;

/**
 * Interface to the device manager
 */
public interface DeviceManager {

    /**
     * Sentinel timeout value; it is an int while the wait methods take a long, so it widens to
     * -1L.
     */
    public static final int INFINITE = -1;

    /**
     * These WAIT_* values mirror DeviceManagerNative so its int status can be mapped to the
     * boolean result of waitForPendingInstallEvents.
     */
    public static final int WAIT_FAILED             = 0;
    public static final int WAIT_NO_EVENTS_PENDING  = 1;
    public static final int WAIT_TIMEOUT            = 2;

    /**
     * The DEVSTATE_* and DEVTYPE_* values must stay equal to the DeviceManagerNative constants,
     * because the arguments are passed between the two interfaces as plain ints.
     */
    public static final int DEVSTATE_ALL            = 0;
    public static final int DEVSTATE_NONPRESENT     = 1;
    public static final int DEVSTATE_PRESENT        = 2;

    /**
     * The DEVTYPE_* values are passed as the deviceType argument of getUniqueDeviceIds and
     * countDeviceInstances.
     */
    public static final int DEVTYPE_HUB             = 0;
    public static final int DEVTYPE_NETWORK         = 1;
    public static final int DEVTYPE_STANDARD        = 2;

    /**
     * Returns whether the current OS is 64-bit.
     * @return Whether the current OS is 64-bit.
     */
    boolean is64BitOS();

    /**
     * Get an array of the unique Windows instance IDs (in the form
     * "classOrGuid\root\something_2345560") of all connected devices that
     * are not hubs, according to the device database cache which may not
     * exactly match the current state of the cs_daemon
     * @param deviceState The value one of the above DEVSTATE*
     * @param deviceType The value of one of the above DEVTYPE*
     * @return an array of the unique Windows instance IDs (in the form
     * "classOrGuid\root\something_2345560") of all connected devices that
     * are not hubs, according to the device database cache which may not
     * exactly match the current state of the cs_daemon
     */
    String[] getUniqueDeviceIds(int deviceState, int deviceType);

    /**
     * Get the number of device instances matching the given device
     * description or hardware ID (depending on the property of each entry
     * in "devices") and possibly limited to devices matching the given
     * device state and type.
     * 
     * This is done using the database cache, so any change in the underlying
     * Windows device database may not be reflected in the result.
     * @param devices Array of devices to check
     * @param deviceState The value one of the above DEVSTATE*
     * @param deviceType The value of one of the above DEVTYPE*
     * @return The number of device instances matching.
     */
    int countDeviceInstances(DeviceInstanceMatch[] devices, int deviceState, int deviceType);

    /**
     * Get instance info on the device with instance ID "systemPath"; if no
     * such device exists, then "outDevices" remains unchanged.
     * @param systemPath The instance id to find
     * @param deviceState The value one of the above DEVSTATE*
     * @param outDevices Output collection for the device info
     */
    void getDeviceInstanceInfo(
            String systemPath, int deviceState, Collection<DeviceInstanceInfo> outDevices);

    /**
     * Block until any pending ChangeState(DIF_INSTALLDEVICE) actions have
     * completed, based on observation of change in states; if no change is
     * observed for timeout milliseconds, then return false.
     * 
     * Note: be wary of a race condition if an install event happens on
     * another thread after the call to waitForPendingInstallEvents() begins;
     * with a very short timeout, it is possible for this to return
     * prematurely due to not seeing that the other install event has started.
     * With multi-threaded install events, it may be better to obtain a global
     * lock at a higher level to prevent another thread from starting an
     * event while this thread is waiting for existing installs to complete.
     * @param timeout The timeout to wait for
     * @return True if the events finished or false if the time-out was reached
     * @throws InterruptedException If the thread is interrupted during wait
     */
    boolean waitForPendingInstallEvents(long timeout) throws InterruptedException;
}
