/*
 * Declares the JNI entry points behind DeviceManagerImpl, along with the integer constants that
 * DeviceManagerImpl uses to check arguments and interpret results. Every method is native, so it
 * works only after the DeviceManager library has been loaded, which Activator.start does.
 */
package com.velnenor.cs.devicemanager.win32.x86.internal;

import com.velnenor.cs.devicemanager.api.DeviceInstanceInfo;
import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.devicemanager.api.DeviceManagerNative;

import java.util.Collection;

/**
 * device manager native impl
 * implementation of {@link DeviceManagerNative}
 */
public class DeviceManagerNativeImpl
    implements DeviceManagerNative{

    /**
     * device states
     */
    public static final int DEVSTATE_ALL = 0;
    /**
     * DEVSTATE values select which devices a query covers, and DeviceManagerImpl accepts only 0, 1
     * and 2.
     */
    public static final int DEVSTATE_NONPRESENT = 1;
    public static final int DEVSTATE_PRESENT = 2;

    /**
     * device types
     */
    public static final int DEVTYPE_HUB = 0;
    public static final int DEVTYPE_NETWORK = 1;
    public static final int DEVTYPE_STANDARD = 2;

    /**
     * match kinds
     */
    public static final int MATCH_DEVICEDESC = 0;
    public static final int MATCH_HARDWAREID = 1;

    /**
     * results of waiting for pending install events
     */
    public static final int WAIT_FAILED = 0;
    /**
     * These are the codes waitNoPendingInstallEvents returns to DeviceManagerImpl, which treats 1
     * as no pending events and 2 as a timeout.
     */
    public static final int WAIT_NO_EVENTS_PENDING = 1;
    public static final int WAIT_TIMEOUT = 2;

    @Override
    public native boolean is64BitOS();

    @Override
    public native String[] getUniqueDeviceInstanceIds(int aDevType, int aDevState);

    @Override
    public native int countDeviceInstances(
            DeviceInstanceMatch[] aDeviceConditions, int aDevType, int aDevState);

    @Override
    public native void getDeviceInstanceInfo(
            String aDeviceInstanceID, int aDevState, Collection<DeviceInstanceInfo> aDeviceInfo);

    @Override
    public native int waitNoPendingInstallEvents(long timeoutInMs);
}
