package com.velnenor.cs.device.io.diag;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator class used when starting the DIAG plugin. Registers the phone
 * type with its associated DeviceConfig object in the DeviceConfigService.
 */
public class Activator implements BundleActivator
{

    /**
     * Registers one DeviceConfig per DIAG VID/PID, so every listed device gets a channel factory
     * that builds DiagChannel instances.
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        DeviceConfigServiceUtility utility =
                new DeviceConfigServiceUtility(context);

        for (VidPid vidPid : DiagConstants.DIAG_VIDPIDS)
        {
            DeviceConfig dc =
                    new DeviceConfig(vidPid, new DefaultChannelFactory(
                            DiagChannel.class));
            // The DeviceConfig is built fresh per VID/PID rather than shared.
            utility.addDeviceConfigService(vidPid, dc);

        }
    }

    /**
     * Nothing is unregistered here; stopping the bundle leaves the added configs in place.
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
    }

}
