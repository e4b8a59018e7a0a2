/*
 * Registers, when the bundle starts, a handshake factory built on FxToolHandshake under one fixed
 * VidPid, so the handshake service can pick that handshake class for devices matching the pair.
 */
package com.velnenor.cs.device.io.fxtool.handshake;

import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Main activator for FxTool handshake
 */
public class Activator implements BundleActivator {
    @Override
    public void start(final BundleContext context) throws Exception {
        new HandshakeServiceUtility(context).addHandshakeVidPidService(new VidPid(0x0fce, 0xb00b),
                new DefaultHandshakeFactory(FxToolHandshake.class));
    }

    /**
     * Stop does not undo the registration made in start.
     */
    @Override
    public void stop(final BundleContext context) throws Exception {
        // Nothing to do
    }

}
