/*
 * Registers handshake factories when the OSGi bundle starts, keyed by handshake byte:
 * HANDSHAKE_BYTE_AA selects A2Handshake, while HANDSHAKE_BYTE_Z and HANDSHAKE_BYTE_z both select
 * ZHandshake.
 */
package com.velnenor.cs.device.io.a2.handshake;

import com.velnenor.cs.device.io.a2.A2Constants;
import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	
	@Override
	public void start(BundleContext context) throws Exception {
		HandshakeServiceUtility handshakeServiceUtility = new HandshakeServiceUtility(context);
		handshakeServiceUtility.addHandshakeByteService(A2Constants.HANDSHAKE_BYTE_AA, new DefaultHandshakeFactory(A2Handshake.class));
		// Two byte constants share one handshake class, so either byte leads to the same Z
		// handshake.
		handshakeServiceUtility.addHandshakeByteService(A2Constants.HANDSHAKE_BYTE_Z, new DefaultHandshakeFactory(ZHandshake.class));
		handshakeServiceUtility.addHandshakeByteService(A2Constants.HANDSHAKE_BYTE_z, new DefaultHandshakeFactory(ZHandshake.class));
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
	}
	
}
