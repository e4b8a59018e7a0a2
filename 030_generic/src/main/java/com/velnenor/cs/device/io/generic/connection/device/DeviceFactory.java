/*
 * Builds USBDevice objects from a device configuration and a physical location, and lets an
 * optional DeviceFilter decide which device nodes are accepted and be told about unsupported ones.
 * The filter sits in a private holder; until setDeviceFactoryFilter supplies one,
 * checkDeviceFilter accepts every node and unsupported nodes are dropped without notice.
 */
package com.velnenor.cs.device.io.generic.connection.device;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.location.PhysicalLocation;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;
import com.velnenor.cs.osdeviceservice.api.DeviceNode;

public class DeviceFactory {

    private FilterHolder aFilterHolder;

    public DeviceFactory() {
        this.aFilterHolder = new FilterHolder();
    }

    public void handleUnsupportedDevice(DeviceNode pDeviceNode) {
        this.aFilterHolder.unsupportedDeviceNode(pDeviceNode);
    }

    /**
     * The device gets the config's channel, but that channel is not opened here; the caller must
     * call openChannel on the returned device before using it.
     */
    public USBDevice createDevice(DeviceConfig pDeviceConfig, PhysicalLocation pLocation) {
        GenericChannel vChannel = pDeviceConfig.getChannel();
        USBDevice partlyInitDevice = new USBDevice(vChannel, pLocation);
        return partlyInitDevice;
    }

    public boolean checkDeviceFilter(DeviceNode pDeviceInfo, DeviceConfig pDeviceConfig) {
        // Starts as supported, so a missing filter never blocks device creation.
        boolean vDeviceSupported = true;
        if (this.aFilterHolder.aFilter != null) {
            vDeviceSupported = this.aFilterHolder.aFilter.shallDeviceBeCreated(pDeviceInfo,
                                                                               pDeviceConfig);
        }
        return vDeviceSupported;
    }

    public void setDeviceFactoryFilter(DeviceFilter pDeviceFactoryFilter) {
        this.aFilterHolder.setFilter(pDeviceFactoryFilter);
    }

    private static class FilterHolder {

        private com.velnenor.cs.device.io.generic.connection.device.DeviceFilter aFilter;

        private void setFilter(com.velnenor.cs.device.io.generic.connection.device.DeviceFilter pFilter) {
            this.aFilter = pFilter;
        }

        private void unsupportedDeviceNode(DeviceNode pDeviceNode) {
            if (this.aFilter != null) {
                this.aFilter.foundUnsupportedDeviceNode(pDeviceNode);
            }
        }
    }
}
