/*
 * Holds the S1 protocol and service logic utilities that each PNX4910 service logic uses in
 * execute. They come either from the caller or, with the no-argument constructor, from the OSGi
 * service registry and a utility factory.
 */
package com.velnenor.cs.device.io.s1.servicelogic.pnx4910;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * GenericServiceLogic abstract class. This is a helper class for
 * all ServiceLogics handling the PNX4910 chipset.
 */
abstract class S1PNX4910ServiceLogic implements GenericServiceLogic {

    protected S1Protocol aProtocol;
    protected S1ServiceLogicUtils aServiceLogicUtils;

    public S1PNX4910ServiceLogic(S1Protocol aProtocol, S1ServiceLogicUtils aServiceLogicUtils) {
        this.aProtocol = aProtocol;
        this.aServiceLogicUtils = aServiceLogicUtils;
    }

    /**
     * Calls getProtocol during construction, so the protocol service must already be reachable
     * from the bundle context.
     */
    S1PNX4910ServiceLogic() {
        this.aProtocol = getProtocol();
        this.aServiceLogicUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    private S1Protocol getProtocol() {
        // FrameworkUtil.getBundle returns null for a class not loaded by a bundle, and
        // getBundleContext returns null unless the bundle is starting, active or stopping.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility protocolUtils = new ProtocolServiceUtility(bundleContext);
        return protocolUtils.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }
}
