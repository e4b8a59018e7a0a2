/*
 * On bundle start, passes the name PROTOCOL_S1 and a DefaultProtocolFactory built for
 * S1ProtocolImpl to ProtocolServiceUtility.addProtocolService; stopping the bundle does nothing.
 */
package com.velnenor.cs.device.io.s1.protocol;

import com.velnenor.cs.device.io.generic.protocol.DefaultProtocolFactory;
import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {
        // The utility is given this bundle's context for its registration work.
        ProtocolServiceUtility utility = new ProtocolServiceUtility(context);
        utility
            .addProtocolService(
                    "PROTOCOL_S1",
                    new DefaultProtocolFactory(S1ProtocolImpl.class));

    }

    /**
     * Empty; nothing added in start is undone here.
     */
    public void stop(BundleContext context) throws Exception {
    }

}
