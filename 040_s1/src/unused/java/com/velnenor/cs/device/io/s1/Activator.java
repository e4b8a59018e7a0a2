/*
 * Registers, when the OSGi bundle starts, one device-configuration service for each vendor/product
 * id pair in S1Constants.S1_VIDPIDS. Each service pairs that id with a channel factory built
 * around USBChannel, and registration goes through a DeviceConfigServiceUtility made from the
 * bundle context. Stop does no work.
 */
package com.velnenor.cs.device.io.s1;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.usbflashnative.api.USBChannel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(final BundleContext context) throws Exception {
        DeviceConfigServiceUtility utility;

        utility = new DeviceConfigServiceUtility(context);

        // S1_VIDPIDS holds one entry, so one service is registered here.
        for (VidPid vidPid : S1Constants.S1_VIDPIDS) {
            utility.addDeviceConfigService(vidPid,
                    new DeviceConfig(vidPid,
                            new DefaultChannelFactory(USBChannel.class)));
        }
    }

    @Override
    public void stop(final BundleContext context) throws Exception {
        // Nothing to do here.
    }
}
