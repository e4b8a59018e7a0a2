/*
 * Registers device configuration services when the bundle starts, one for each USB vendor/product
 * pair in DFUConstants.DFU_VIDPIDS, each pairing that VidPid with a channel factory for
 * USBChannel.
 */
package com.velnenor.cs.device.io.dfu;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.usbflashnative.api.USBChannel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator
{
    @Override
    public void start(BundleContext context) throws Exception
    {
        DeviceConfigServiceUtility deviceConfigServiceUtility = new DeviceConfigServiceUtility(context);
        // With the single pair now in DFU_VIDPIDS, this loop adds exactly one service; each pass
        // builds its own DeviceConfig and factory.
        for (VidPid vidPid: DFUConstants.DFU_VIDPIDS)
        {
            deviceConfigServiceUtility.addDeviceConfigService(vidPid,
                    new DeviceConfig(vidPid, new DefaultChannelFactory(USBChannel.class)));
        }
    }

    @Override
    public void stop(BundleContext context) throws Exception
    {
    }
}
