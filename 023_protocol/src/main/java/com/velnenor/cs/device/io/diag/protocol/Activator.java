/*
 * Registers the DIAG protocol with the OSGi framework when the bundle starts, handing
 * ProtocolServiceUtility the bundle context and a DefaultProtocolFactory built around
 * DiagProtocolImpl.
 */
package com.velnenor.cs.device.io.diag.protocol;

import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Activator for the DIAG protocol, registers a protocol factory (see
 * {@link DiagProtocolImpl}) as PROTOCOL_DIAG.
 *
 */
public class Activator implements BundleActivator
{

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        // Only the class is passed here, so no protocol object is built at start.
        new ProtocolServiceUtility(context).addProtocolService(
                "PROTOCOL_DIAG",
                new DefaultProtocolFactory(DiagProtocolImpl.class));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(final BundleContext context) throws Exception
    {
        System.gc();
    }
}
