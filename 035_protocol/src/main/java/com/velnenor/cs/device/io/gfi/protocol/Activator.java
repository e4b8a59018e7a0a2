/*
 * When the bundle starts, this registers a protocol service named PROTOCOL_GFI, backed by a
 * DefaultProtocolFactory given GFIProtocolImpl.class.
 */
package com.velnenor.cs.device.io.gfi.protocol;

import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {

		new ProtocolServiceUtility(context).addProtocolService(
				"PROTOCOL_GFI",
				new DefaultProtocolFactory(GFIProtocolImpl.class));

	}

	/**
	 * Empty, so start's registration is not undone here.
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
	}
}
