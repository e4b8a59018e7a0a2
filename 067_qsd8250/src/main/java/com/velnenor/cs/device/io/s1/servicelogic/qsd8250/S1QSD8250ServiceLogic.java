/*
 * Base for QSD8250 service logic that keeps the S1 protocol and S1 service logic utilities in
 * protected fields for subclasses. The public constructor takes both as arguments, while the
 * no-argument constructor looks them up: the protocol through the concrete class's OSGi bundle,
 * the utilities from their factory.
 */
package com.velnenor.cs.device.io.s1.servicelogic.qsd8250;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

abstract class S1QSD8250ServiceLogic implements GenericServiceLogic {

    protected S1Protocol aProtocol;

    protected S1ServiceLogicUtils aServiceLogicUtils;

    /**
     * The constructor for the service logic implementation
     * 
     * @param protocol
     *            the instance of the s1 protocol
     * @param serviceLogicUtils
     *            the instance of the s1ServiceLogicUtils.
     * 
     **/
    public S1QSD8250ServiceLogic(S1Protocol protocol, S1ServiceLogicUtils serviceLogicUtils) {
        aProtocol = protocol;
        aServiceLogicUtils = serviceLogicUtils;

    }

    S1QSD8250ServiceLogic() {
        // Runs before any subclass field is initialised, which works because the lookup uses only
        // the runtime class.
        aProtocol = getProtocol();
        aServiceLogicUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    private S1Protocol getProtocol() {
        // this.getClass() is the concrete subclass, so the lookup goes through the bundle that
        // loaded that subclass.
        BundleContext bundleContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        return new ProtocolServiceUtility(bundleContext).getProtocolService(
                "PROTOCOL_S1",
                S1Protocol.class);

    }

}
