/*
 * Registers a handshake factory keyed on a handshake byte when the bundle starts, so handshakes
 * for that byte are built from GFIHandshake.
 */
package com.velnenor.cs.device.io.gfi.handshake;

import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.device.io.gfi.GFIConstants;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Factory activator.
 */
public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        new HandshakeServiceUtility(context).addHandshakeByteService(GFIConstants.HANDSHAKE_BYTE_0x42,
                new DefaultHandshakeFactory(GFIHandshake.class));
    }

    /**
     * Stop leaves the registration made in start untouched, since the activator keeps no state of
     * its own.
     */
    public void stop(BundleContext context) throws Exception {
    }

}
