package com.velnenor.cs.ma.devicecleanup.internal;

import com.velnenor.cs.devicemanager.api.DeviceInstanceMatch;
import com.velnenor.cs.deviceremover.api.DeviceMatchList;
import com.velnenor.cs.ma.fc.device.config.NetworkDeviceData;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of <code>DeviceMatchList</code>. The object of
 * <code>DeviceMatchList</code> is
 * to be used in device instance removal.
 * <p>
 *
 * @see com.velnenor.cs.deviceremover.DeviceRemoverHelper
 */
public class DeviceMatchListImpl implements DeviceMatchList {

    /**
     * The list containing all standard devices, i.e. VID/PID based search key.
     */
    private ArrayList<DeviceInstanceMatch> aStandardDeviceInstanceMatchList = new ArrayList<DeviceInstanceMatch>();

    /**
     * The list containing all network devices.
     */
    private ArrayList<DeviceInstanceMatch> aNetworkDeviceInstanceMatchList = new ArrayList<DeviceInstanceMatch>();

    /**
     * Constructor taking the clean up device list and the network device list.
     * <p>
     * 
     * @param vidPidDeviceList the list of standard devices (VID/PID)
     * @param networkDeviceList the list of network devices
     */
    public DeviceMatchListImpl(List<VidPid> vidPidDeviceList, List<NetworkDeviceData> networkDeviceList) {

        // Create internal instance match for VID/PIDs and add to list
        for (VidPid vidPid : vidPidDeviceList) {
            // VID/PID entries always use registry property 1, and the match text is whatever
            // VidPid.toString() returns.
            DeviceInstanceMatch internalInstance =
                    new DeviceInstanceMatchImpl(1, vidPid.toString());
            aStandardDeviceInstanceMatchList.add(internalInstance);
        }
        // Create internal instance match for Network devices and add to list
        for (NetworkDeviceData networkDevice : networkDeviceList) {
            // The property code comes from configuration; a value other than 0 or 1 makes
            // DeviceInstanceMatchImpl throw, which aborts building the whole list.
            DeviceInstanceMatch internalInstance =
                new DeviceInstanceMatchImpl(networkDevice.getRegistryProperty(), networkDevice.getStringToMatch());
            aNetworkDeviceInstanceMatchList.add(internalInstance);
        }
    }

    /**
     * Returns the standard device instances to be used in a remove operation.
     *
     * @return the list of standard device instances (VID/PID) to be used in an remove operation
     */
    @Override
    public DeviceInstanceMatch[] getStandardDeviceMatchList() {

        // Returns a new array on each call, so callers cannot alter the internal list through it;
        // an empty list gives an empty array.
        return aStandardDeviceInstanceMatchList.toArray(new DeviceInstanceMatch[0]);
    }

    /**
     * Returns the network device instances to be used in a remove operation.
     *
     * @return the list of network device instances to be used in an remove operation
     */
    @Override
    public DeviceInstanceMatch[] getNetworkDeviceMatchList() {

        // Returns a new array on each call; the order matches the configured network device list.
        return aNetworkDeviceInstanceMatchList.toArray(new DeviceInstanceMatch[0]);
    }

}
