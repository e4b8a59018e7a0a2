/*
 * Registers SFI device configuration services when the bundle starts, one for each vendor/product
 * pair in SFIConstants.SFI_VIDPIDS. Each pairs its ID with a factory that builds SFIChannel
 * instances; stop does nothing.
 */
package com.velnenor.cs.device.io.sfi;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        DeviceConfigServiceUtility utility = new DeviceConfigServiceUtility(context);
        for (VidPid vidPid : SFIConstants.SFI_VIDPIDS) {
            // Each ID gets its own DeviceConfig and factory instance.
            utility.addDeviceConfigService(vidPid, new DeviceConfig(vidPid, new DefaultChannelFactory(SFIChannel.class)));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    }
}
