/*
 * Base for the MSM7227 service logics; it holds the S1 protocol and the utilities that each
 * subclass's execute method uses. They are either passed to the two-argument constructor or looked
 * up from OSGi when the no-argument constructor is used.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * Service logic for an S1 MSM7227 product.
 */
abstract class S1MSM7227ServiceLogic implements GenericServiceLogic {
    protected S1Protocol aProtocol;
    protected S1ServiceLogicUtils aUtils;

    S1MSM7227ServiceLogic(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * Looks up the protocol and utilities from the bundle.
     */
    S1MSM7227ServiceLogic() {
        // The lookup happens during construction, so it uses the protocol service registered at
        // that moment.
        this.aProtocol = getProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Looks up the protocol service named "PROTOCOL_S1" through the context of the bundle that
     * holds this class.
     */
    private S1Protocol getProtocol() {
        Bundle aBundle = FrameworkUtil.getBundle(getClass());
        BundleContext context = aBundle.getBundleContext();
        ProtocolServiceUtility protocolUtils = new ProtocolServiceUtility(context);
        S1Protocol aProtocol = protocolUtils.
                getProtocolService("PROTOCOL_S1", S1Protocol.class);
        return aProtocol;
    }
}
