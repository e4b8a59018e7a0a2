package com.velnenor.cs.device.io.s1.servicelogic.msm8960;

import com.velnenor.cs.device.io.generic.protocol.ProtocolServiceUtility;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.GenericESSServiceLogic;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtilsFactory;
import com.velnenor.cs.ma.domain.device.Color;

import java.io.IOException;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * A simple service logic handling the execution of S1.
 */
abstract class S1MSM8960ServiceLogic extends GenericESSServiceLogic {

    /**
     * Shared by subclasses. Both are set once in a constructor and never reassigned here.
     */
    protected S1Protocol aProtocol;
    protected S1ServiceLogicUtils aUtils;

    /**
     * Creates the service logic with a given protocol and utils.
     *
     * @param aProtocol The protocol that will be exposed to
     *                  the service logic.
     * @param utils utils object used by the service logic
     */
    S1MSM8960ServiceLogic(S1Protocol aProtocol, S1ServiceLogicUtils utils) {
        this.aProtocol = aProtocol;
        this.aUtils = utils;
    }

    /**
     * Creates the service logic, looking up the protocol service
     * and the shared utils.
     */
    S1MSM8960ServiceLogic() {
        // The no-argument form looks up the protocol through OSGi, so it needs this class to be
        // loaded in an active bundle.
        this.aProtocol = getProtocol();
        this.aUtils = S1ServiceLogicUtilsFactory.getS1SericeLogicUtility();
    }

    public void separateHeaderAndPayload (ExecutingServiceConfig config, String attributeName) {
        // The Boolean form below applies false when the attribute is absent.
        separateHeaderAndPayload (config.getAttribute(Boolean.class, attributeName));
    }

    @Override
    public void storeTracking () {

    }

    public void sendCrashLogs(ExecutingContext context) throws IOException {
        // The last argument is true only for a RED device.
        aUtils.storeMiscTADiagnostics(context, context.getChannel(), aProtocol, 13, context.getIdentficationResult().getColor() == Color.RED);
    }

    /**
     * Looks up the S1 protocol service through this bundle's context.
     *
     * @return The S1Protocol service.
     */    
    S1Protocol getProtocol() {
        BundleContext bc = FrameworkUtil.getBundle(this.getClass()).getBundleContext();
        // The service is looked up by the name "PROTOCOL_S1".
        return new ProtocolServiceUtility(bc).getProtocolService("PROTOCOL_S1", S1Protocol.class);
    }

    void separateHeaderAndPayload (Boolean sepHeaderAndPayload) {
        // A null value, such as a missing attribute, means false rather than leaving the
        // protocol's earlier setting in place.
        if (sepHeaderAndPayload != null) {
            aProtocol.setSeparateHeaderAndPayload(sepHeaderAndPayload);
        } else {
            aProtocol.setSeparateHeaderAndPayload(false);
        }
    }

}
