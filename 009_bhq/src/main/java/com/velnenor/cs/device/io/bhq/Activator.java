/*
 * Registers one device configuration service for each BHQ vendor/product ID pair when the bundle
 * starts, each configuration pairing that ID with a channel factory built for BHQChannel.
 */
package com.velnenor.cs.device.io.bhq;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * BHQ specific activator
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {

        // register a DeviceConfig for each BHQ vid/pid
        DeviceConfigServiceUtility configServiceUtility = new DeviceConfigServiceUtility(
                context);
        // BHQ_VIDPIDS currently holds one pair, so one configuration is registered.
        for (VidPid vidpid : BHQConstants.BHQ_VIDPIDS) {
            // Each configuration gets its own factory instance.
            configServiceUtility.addDeviceConfigService(vidpid,
                    new DeviceConfig(vidpid, new DefaultChannelFactory(
                            BHQChannel.class)));
        }

    }

    /**
     * Empty: start keeps no state that stop would need to release.
     */
    @Override
    public void stop(BundleContext context) throws Exception {

    }

}
