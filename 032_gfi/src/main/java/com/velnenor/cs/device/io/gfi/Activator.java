/*
 * Registers one device configuration per GFI USB vendor/product pair when the OSGi bundle starts,
 * so that each matching device gets a channel factory that builds USBChannel connections.
 */
package com.velnenor.cs.device.io.gfi;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.usbflashnative.api.USBChannel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the onstart event.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {

        DeviceConfigServiceUtility deviceConfigServiceUtility = new DeviceConfigServiceUtility(context);

        // Each VidPid is used twice, as the key for the registration and inside its DeviceConfig.
        // GFI_VIDPIDS has one entry, so this loop registers one configuration.
        for (VidPid vidpid : GFIConstants.GFI_VIDPIDS) {
            deviceConfigServiceUtility.addDeviceConfigService(
                    vidpid,
                    new DeviceConfig(
                            vidpid,
                            new DefaultChannelFactory(
                                    USBChannel.class)));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }

}
