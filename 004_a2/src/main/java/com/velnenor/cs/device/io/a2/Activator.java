/*
 * Registers a device config for every VID/PID in A2Constants.A2_VIDPIDS when the OSGi bundle
 * starts. Each config pairs that ID with a factory that builds USBChannel instances. Stop does
 * nothing.
 */
package com.velnenor.cs.device.io.a2;

import com.velnenor.cs.device.io.generic.connection.DeviceConfig;
import com.velnenor.cs.device.io.generic.connection.DeviceConfigServiceUtility;
import com.velnenor.cs.ma.fc.device.channel.DefaultChannelFactory;
import com.velnenor.cs.osdeviceservice.api.VidPid;
import com.velnenor.cs.usbflashnative.api.USBChannel;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext theContext) throws Exception {

		DeviceConfigServiceUtility configServiceUtility = new DeviceConfigServiceUtility(theContext);

		// Register a USB device config for each supported VID/PID
		for (VidPid anA2_VIDPID : A2Constants.A2_VIDPIDS) {

			// Every VID/PID gets a channel factory that builds USBChannel instances.
			configServiceUtility.addDeviceConfigService(anA2_VIDPID,
					new DeviceConfig(anA2_VIDPID,
							new DefaultChannelFactory(USBChannel.class)));
		}
	}

	/**
	 * Empty, so nothing that start registered is explicitly removed here.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
