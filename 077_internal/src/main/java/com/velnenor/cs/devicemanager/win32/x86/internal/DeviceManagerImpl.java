/*
 * Checks device type and state arguments and forwards each query to a native layer created in the
 * constructor. Out-of-range values become IllegalArgumentException before any native call is made.
 * The wait method maps the native layer's integer result to a boolean, logs timeouts, and turns
 * failed or unknown results into InterruptedException. The allowed values are the constants
 * declared in DeviceManagerNativeImpl.
 */
package com.velnenor.cs.devicemanager.win32.x86.internal;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.devicemanager.DeviceManagerErrorCodes;
import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.devicemanager.api.DeviceManager;
import com.velnenor.cs.devicemanager.api.DeviceManagerNative;

import java.util.Collection;

/**
 * device manager impl
 * is used to get information about the installed devices.
 */
public class DeviceManagerImpl implements DeviceManager {

    private static LoggerInterface aLogger =
        LoggingHandler.createLogger();

    /**
     * Set once in the constructor, and every query method goes through it.
     */
    private DeviceManagerNative aNativeLayer = null;

    /**
     * Constructor
     */
    public DeviceManagerImpl() {
        aNativeLayer = new DeviceManagerNativeImpl();
    }

    @Override
    public boolean is64BitOS() {
        return aNativeLayer.is64BitOS();
    }

    @Override
    public String[] getUniqueDeviceIds(int aDevType, int aDevState) {
        // All three device types, 0 to 2, are accepted here, so a value such as 3 or -1 throws
        // before reaching native code.
        switch (aDevType) {
            case DeviceManagerNativeImpl.DEVTYPE_HUB:
            case DeviceManagerNativeImpl.DEVTYPE_NETWORK:
            case DeviceManagerNativeImpl.DEVTYPE_STANDARD:
                break;
            default:
                throw new IllegalArgumentException("Illegal device type argument: "
                        + aDevType);
        }

        // States 0 (all), 1 (non-present) and 2 (present) pass, and any other value throws.
        switch (aDevState) {
            case DeviceManagerNativeImpl.DEVSTATE_ALL:
            case DeviceManagerNativeImpl.DEVSTATE_NONPRESENT:
            case DeviceManagerNativeImpl.DEVSTATE_PRESENT:
                break;
            default:
                throw new IllegalArgumentException("Illegal device state argument: "
                        + aDevState);
        }

        return aNativeLayer.getUniqueDeviceInstanceIds(aDevType, aDevState);
    }

    @Override
    public int countDeviceInstances(
            DeviceInstanceMatch[] aDeviceConditions,
            int aDevType,
            int aDevState) {
        // Unlike getUniqueDeviceIds, DEVTYPE_HUB (0) is rejected here, so only network (1) and
        // standard (2) devices can be counted.
        switch (aDevType) {
            case DeviceManagerNativeImpl.DEVTYPE_NETWORK:
            case DeviceManagerNativeImpl.DEVTYPE_STANDARD:
                break;
            default:
                throw new IllegalArgumentException("Illegal device type argument: "
                        + aDevType);
        }

        switch (aDevState) {
            case DeviceManagerNativeImpl.DEVSTATE_ALL:
            case DeviceManagerNativeImpl.DEVSTATE_NONPRESENT:
            case DeviceManagerNativeImpl.DEVSTATE_PRESENT:
                break;
            default:
                throw new IllegalArgumentException("Illegal device state argument: "
                        + aDevState);
        }

        // The match conditions array is passed on without any check.
        return aNativeLayer.countDeviceInstances(aDeviceConditions, aDevType, aDevState);
    }

    @Override
    public void getDeviceInstanceInfo(
            String aDeviceInstanceID,
            int aDevState,
            Collection<DeviceInstanceInfo> aDeviceInfo) {
        // Only the state is checked here; the instance ID is not validated, and the caller's
        // collection is handed straight to a native call that returns nothing.
        switch (aDevState) {
            case DeviceManagerNativeImpl.DEVSTATE_ALL:
            case DeviceManagerNativeImpl.DEVSTATE_NONPRESENT:
            case DeviceManagerNativeImpl.DEVSTATE_PRESENT:
                break;
            default:
                throw new IllegalArgumentException("Illegal device state argument: "
                        + aDevState);
        }

        aNativeLayer.getDeviceInstanceInfo(aDeviceInstanceID, aDevState, aDeviceInfo);
    }

    @Override
    public boolean waitForPendingInstallEvents(long timeoutInMs) throws InterruptedException {

        boolean lResult = false;
        // The native result is one of the WAIT_ constants: 1 means no events are pending, 2 means
        // a timeout and 0 means a failure.
        switch (aNativeLayer.waitNoPendingInstallEvents(timeoutInMs)) {
            case DeviceManagerNativeImpl.WAIT_NO_EVENTS_PENDING:
                lResult = true;
                break;
            case DeviceManagerNativeImpl.WAIT_TIMEOUT:
                aLogger.debug("Waiting for pending install events with result: WAIT_TIMEOUT");
                lResult = false;
                break;
            case DeviceManagerNativeImpl.WAIT_FAILED:
                aLogger.error(
                        DeviceManagerErrorCodes.EC_D2_A04,
                    "Waiting for pending install events with result: WAIT_FAILED");
                throw new InterruptedException("Waiting for pending install events interrupted");
            // Any value outside 0 to 2 is logged with its own error code and then handled like a
            // failure.
            default:
                aLogger.error(
                        DeviceManagerErrorCodes.EC_D2_A05,
                    "Waiting for pending install events with result: unknown");
                throw new InterruptedException("Waiting for pending install events interrupted");
        }

        // The value returned is the negation of lResult, so no pending events (lResult true) gives
        // false and a timeout gives true.
        return !lResult;
    }
}
