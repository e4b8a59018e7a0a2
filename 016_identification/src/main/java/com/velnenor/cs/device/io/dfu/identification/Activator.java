/*
 * Registers, when the bundle starts, an identification service under the key IDENTIFICATION_DFU
 * whose factory builds DFUIdentification objects; stopping the bundle does no work.
 */
package com.velnenor.cs.device.io.dfu.identification;

import com.velnenor.cs.device.io.generic.identification.DefaultIdentificationFactory;
import com.velnenor.cs.device.io.generic.identification.IdentificationServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The class is responsible for registering the DFUIdentification in the service registry
 */
public class Activator implements BundleActivator {

	/*
	 * (non-Javadoc)
	 *
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext aBundleContext) throws Exception {
		// The factory gets the class rather than a ready instance, so it decides when
		// DFUIdentification objects are made.
		new IdentificationServiceUtility(aBundleContext).addIdentificationService("IDENTIFICATION_DFU",
				new DefaultIdentificationFactory(DFUIdentification.class));

	}

	/**
	 * Left empty, so stop does no cleanup of its own.
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
	}

}
