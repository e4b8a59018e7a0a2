package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * S1 MSM8x60 ServiceLogic.
 */
abstract class S1MSM8x60ServiceLogic implements GenericServiceLogic {
    /**
     * Set once by a constructor; subclasses use these fields for every device call.
     */
    protected S1Protocol aProtocol;
    protected S1ServiceLogicUtils aUtils;

    /**
     * Instantiates a new service logic handler fot the msm8x60 S1 boards.
     *
     * @param aProtocol
     *            s1 protocol implementation
     * @param aUtils
     *            utility class
     */
    S1MSM8x60ServiceLogic(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils) {
        this.aProtocol = aProtocol;
        this.aUtils = aUtils;
    }

    /**
     * Default constructor, will initalize the protocol object using an osgi service.
     */
    S1MSM8x60ServiceLogic() {
        // Looked up through OSGi, so this constructor only works when the class is loaded inside a
        // bundle.
        this.aProtocol = getProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    /**
     * Enable header and payload separation for protocol if needed according to provided
     * configuration.
     *
     * @param aConfig
     *            execution configuration
     * @param flag
     *            flag
     */
    public void separateHeaderAndPayload(final ExecutingServiceConfig aConfig, final String flag) {
        Boolean flagValue = aConfig.getAttribute(Boolean.class, flag);
        separateHeaderAndPayload(flagValue);
    }

    /**
     * Retrieves the implementation of the s1 protocol using OSGI service.
     *
     * @return returns a s1 protocol object
     */
    @SuppressWarnings("unchecked")
    S1Protocol getProtocol() {

        // Uses the bundle that loaded the concrete subclass to get the bundle context.
        BundleContext lContext = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        ProtocolServiceUtility lSrvUtility = new ProtocolServiceUtility(lContext);

        // Looks up the protocol service registered under the PROTOCOL_S1 name.
        return lSrvUtility.getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    /**
     * A null flag means the attribute is absent and counts as false; a non-null flag is passed
     * through as it is, so FALSE also turns separation off.
     */
    void separateHeaderAndPayload(final Boolean flagValue) {
        if (flagValue != null) {
            // enable header and payload separation in the protocol
            aProtocol.setSeparateHeaderAndPayload(flagValue);
        } else {
            // disable header and payload separation in the protocol
            aProtocol.setSeparateHeaderAndPayload(false);
        }
    }

    /**
     * Store tracking.
     */
    public void storeTracking() {
        // Should be overridden by each S1 service logic.
    }
}
