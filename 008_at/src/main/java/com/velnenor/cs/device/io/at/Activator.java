/*
 * Registers an AT protocol service under the PROTOCOL_AT key when the bundle starts, with a
 * DefaultProtocolFactory built from ATProtocolImpl.class. Stop does nothing, so this activator
 * itself removes nothing when the bundle stops.
 */
package com.velnenor.cs.device.io.at;

import com.velnenor.cs.device.io.at.protocol.ATProtocolImpl;
import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * AT bundle activator.
 *
 */
public class Activator implements BundleActivator {

    @Override
    public void start(BundleContext context) throws Exception {
        new ProtocolServiceUtility(context).addProtocolService(ATConstants.PROTOCOL_AT, new DefaultProtocolFactory(ATProtocolImpl.class));
    }

    @Override public void stop(BundleContext context) throws Exception {}
}
