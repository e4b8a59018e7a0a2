package com.velnenor.cs.devicemanager.api;

import java.util.Collection;

/**
 * Interface to the device manager native methods
 */
public interface DeviceManagerNative {
    /**
     * The three-way status lets the native layer distinguish an immediate return with nothing
     * pending from a genuine failure.
     */
    public static final int WAIT_FAILED             = 0;
    public static final int WAIT_NO_EVENTS_PENDING  = 1;
    public static final int WAIT_TIMEOUT            = 2;

    /**
     * The DEVSTATE_* and DEVTYPE_* constants are duplicated from DeviceManager and must keep the
     * same numbers, since no conversion between them is shown.
     */
    public static final int DEVSTATE_ALL            = 0;
    public static final int DEVSTATE_NONPRESENT     = 1;
    public static final int DEVSTATE_PRESENT        = 2;

    public static final int DEVTYPE_HUB             = 0;
    public static final int DEVTYPE_NETWORK         = 1;
    public static final int DEVTYPE_STANDARD        = 2;

    /**
     * These must equal DeviceInstanceMatch.MATCH_* because the native layer reads getProperty
     * values from the same match objects.
     */
    public static final int MATCH_DEVICEDESC        = 0;
    public static final int MATCH_HARDWAREID        = 1;

    /**
     * Returns whether the current OS is 64-bit.
     */
    boolean is64BitOS();

    /**
     * Get an array of the unique Windows instance IDs (in the form
     * "ROOT\something\23455677") of all connected devices that are not
     * hubs, according to the device database cache which may not exactly
     * match the current state of the cs_daemon
     */
    String[] getUniqueDeviceInstanceIds(int dev_mask, int dev_type);

    /**
     * Get the number of device instances matching the given device
     * description or hardware ID (depending on the property of each entry
     * in "props") and possibly limited to devices matching the given
     * device state and type.
     * 
     * This is done using the database cache, so any change in the underlying
     * Windows device database may not be reflected in the result.
     */
    int countDeviceInstances(DeviceInstanceMatch[] props, int dev_mask, int dev_type);

    /**
     * Get instance info on the device with instance ID "systemPath"; if no
     * such device exists, then "devInfo" remains unchanged.
     */
    void getDeviceInstanceInfo(
            String systemPath, int dev_mask, Collection<DeviceInstanceInfo> devInfo);

    /**
     * Block until any pending ChangeState(DIF_INSTALLDEVICE) actions have
     * completed, based on observation of change in states; if no change is
     * observed for timeout milliseconds, then return status of timeout.  If
     * no install events are pending, return status of no-events-pending
     * immediately.  If the install events complete before timeout, return
     * the status of events-completed.
     * 
     * Note: be wary of a race condition if an install event happens on
     * another thread after the call to waitNoPendingInstallEvents() begins;
     * with a very short timeout, it is possible for this to return
     * prematurely due to not seeing that the other install event has started.
     * With multi-threaded install events, it may be better to obtain a global
     * lock at a higher level to prevent another thread from starting an
     * event while this thread is waiting for existing installs to complete.
     */
    int waitNoPendingInstallEvents(long timeout);
}
