package com.velnenor.cs.device.io.generic.protocol;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Simple activator that does nothing on start or stop.
 *
 * Protocol factories are registered through the ProtocolServiceUtility class instead.
 */
public class Activator implements BundleActivator {

	/**
	 * No services are registered on start, so factories exist only once a user calls
	 * ProtocolServiceUtility.addProtocolService.
	 */
	public void start(BundleContext context) throws Exception {
		// Initialization is performed by users

	}

	/**
	 * Registrations made through ProtocolServiceUtility are not undone here; they are held by
	 * whoever registered them.
	 */
	public void stop(BundleContext context) throws Exception {
		// Nothing is done here

	}

}
