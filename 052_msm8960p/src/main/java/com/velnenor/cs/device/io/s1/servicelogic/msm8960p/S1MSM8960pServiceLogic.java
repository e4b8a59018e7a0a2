package com.velnenor.cs.device.io.s1.servicelogic.msm8960p;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * The basic functions needed by service logic for the S1 protocol. Also used when easy access to
 * commonly used protocol methods is preferred.
 *
 */
abstract class S1MSM8960pServiceLogic implements GenericServiceLogic {

    /**
     * Shared by the subclasses and set once by either constructor.
     */
    protected S1Protocol protocol;
    protected S1ServiceLogicUtils utils;

    /**
     * Constructor.
     *
     * @param protocol
     *            protocol to be used.
     * @param utils
     *            S1 utility methods to be used.
     */
    S1MSM8960pServiceLogic(S1Protocol protocol,
            S1ServiceLogicUtils utils){
        this.protocol = protocol;
        this.utils = utils;
    }

    /**
     * Used by the no-argument OSGi constructors. It looks up the protocol from the bundle context,
     * so this needs a running framework.
     */
    S1MSM8960pServiceLogic() {
        protocol = getProtocol();
        utils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     *  Used to enable/disable sending the header separately from the payload data.
     *  @param separateHeaderAndPayload <code>boolean</code>.
     */
    public void separateHeaderAndPayload(boolean separateHeaderAndPayload) {
        // The setting goes to the shared protocol object, so it stays on for later services that
        // use the same protocol.
        protocol.setSeparateHeaderAndPayload(separateHeaderAndPayload);
    }

    /**
     * Called from the constructor, so subclass fields are not yet set when it runs. The cast
     * assumes the service registered under PROTOCOL_S1 is an S1Protocol.
     */
    S1Protocol getProtocol() {
        BundleContext context = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility protocolServiceUtility = new ProtocolServiceUtility(context);
        return protocolServiceUtility.getProtocolService(
                "PROTOCOL_S1", S1Protocol.class);
    }
}
