/*
 * Registers a handshake factory that builds DFUHandshake instances for each DFU_VIDPIDS entry when
 * the OSGi bundle starts.
 */
package com.velnenor.cs.device.io.dfu.handshake;

import com.velnenor.cs.device.io.dfu.DFUConstants;
import com.velnenor.cs.device.io.generic.handshake.DefaultHandshakeFactory;
import com.velnenor.cs.device.io.generic.handshake.HandshakeServiceUtility;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    public void start(BundleContext context) throws Exception {        
        HandshakeServiceUtility svcUtil = new HandshakeServiceUtility(context);
        // Each entry gets its own factory object, and an empty array registers nothing.
        for (int i = 0; i < DFUConstants.DFU_VIDPIDS.length; i++) {
            svcUtil.addHandshakeVidPidService(
                    DFUConstants.DFU_VIDPIDS[i],
                    new DefaultHandshakeFactory(DFUHandshake.class));
        }
    }

    public void stop(BundleContext context) throws Exception {
    }

}
