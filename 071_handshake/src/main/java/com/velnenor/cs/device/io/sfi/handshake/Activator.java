/*
 * On bundle start, this registers a factory that produces SFIHandshake under two vendor/product ID
 * pairs, through HandshakeServiceUtility; stop releases nothing itself.
 */
package com.velnenor.cs.device.io.sfi.handshake;

import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;
import com.velnenor.cs.osdeviceservice.api.VidPid;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator that registers the SFI devices with
 * their IDs to the {@link HandshakeServiceUtility}.
 */
public class Activator implements BundleActivator {

    /** {@inheritDoc} */
    @Override
    public void start(BundleContext context) throws Exception {
        // Built from the start context; both registrations below go through this one instance.
        HandshakeServiceUtility serviceUtility = new HandshakeServiceUtility(context);

        // Both pairs share vendor ID 0x0fce and name the same handshake class, so either product
        // ID gets SFIHandshake.
        serviceUtility.addHandshakeVidPidService(
                new VidPid(0x0fce, 0xa147),
                new DefaultHandshakeFactory(SFIHandshake.class));

        // Each registration gets its own factory instance.
        serviceUtility.addHandshakeVidPidService(
                new VidPid(0x0fce, 0xf147),
                new DefaultHandshakeFactory(SFIHandshake.class));
    }

    /** {@inheritDoc} */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Nothing to do here
    }
}
