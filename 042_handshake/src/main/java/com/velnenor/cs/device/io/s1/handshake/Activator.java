/*
 * When the bundle starts, S1Handshake is wrapped in a DefaultHandshakeFactory and passed to
 * addHandshakeByteService under S1Constants.HANDSHAKE_BYTE_0x00.
 */
package com.velnenor.cs.device.io.s1.handshake;

import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.device.io.s1.S1Constants;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    @Override
    public void start(final BundleContext context) throws Exception {
        new HandshakeServiceUtility(context).addHandshakeByteService(
                S1Constants.HANDSHAKE_BYTE_0x00, new DefaultHandshakeFactory(
                        S1Handshake.class));
    }

    /**
     * Stop releases nothing, so the registration made in start is left as it is.
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
    }
}
