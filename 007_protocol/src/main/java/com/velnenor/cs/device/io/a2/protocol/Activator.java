/*
 * When the bundle starts, it registers three protocol services, A2, PROTROM and IC, each backed by
 * a DefaultProtocolFactory built from its implementation class; stopping the bundle does nothing.
 */
package com.velnenor.cs.device.io.a2.protocol;

import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * OSGi bundle activator
 */
public class Activator implements BundleActivator {

	/**
	 * Called when OSGi bundle is started
	 */
	public void start(BundleContext context) throws Exception {
		// The utility wraps the start context, and each call pairs a protocol name string with a
		// factory given the class it should create.
		ProtocolServiceUtility protocolServiceUtility = new ProtocolServiceUtility(context);
		protocolServiceUtility.addProtocolService("PROTOCOL_A2", new DefaultProtocolFactory(A2ProtocolImpl.class));
		protocolServiceUtility.addProtocolService("PROTOCOL_PROTROM", new DefaultProtocolFactory(ProtromProtocolImpl.class));
		protocolServiceUtility.addProtocolService("PROTOCOL_IC", new DefaultProtocolFactory(ICProtocolImpl.class));

		
	}
	
	/**
	 * Called when OSGi bundle is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		
	}

}
