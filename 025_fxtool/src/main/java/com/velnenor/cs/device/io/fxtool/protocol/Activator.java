/*
 * OSGi bundle activator that, on start, registers a DefaultProtocolFactory built from
 * FxToolProtocolImpl's class under the key "PROTOCOL_FXTOOL" through a ProtocolServiceUtility
 * bound to this bundle's context; stop does nothing.
 */
package com.velnenor.cs.device.io.fxtool.protocol;

import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
    @Override
    public void start(BundleContext bundleContext) throws Exception {
        ProtocolServiceUtility protocolServiceUtility = new ProtocolServiceUtility(bundleContext);
        // The factory gets the implementation class, not an instance.
        protocolServiceUtility.addProtocolService(
                "PROTOCOL_FXTOOL", new DefaultProtocolFactory(FxToolProtocolImpl.class));
    }

    @Override
    public void stop(BundleContext bundleContext) throws Exception {
    }
}
