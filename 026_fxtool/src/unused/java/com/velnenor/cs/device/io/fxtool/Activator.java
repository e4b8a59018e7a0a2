/*
 * Registers FxToolChannelImpl as the channel type for each VID/PID listed in FxToolConstants when
 * the OSGi bundle starts.
 */
package com.velnenor.cs.device.io.fxtool;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator class for the FxTool bundle.
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        DeviceConfigServiceUtility deviceConfigServiceUtility = new DeviceConfigServiceUtility(context);
        for (VidPid vidPid : FxToolConstants.FXTOOL_VIDPIDS) {
            // Each VidPid gets its own DeviceConfig with a new DefaultChannelFactory, and it is
            // registered under that same VidPid.
            DeviceConfig deviceConfig = new DeviceConfig(vidPid, new DefaultChannelFactory(FxToolChannelImpl.class));
            deviceConfigServiceUtility.addDeviceConfigService(vidPid, deviceConfig);
        }
    }

    /**
     * Nothing registered in start is undone here.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        //Do nothing
    }

}
