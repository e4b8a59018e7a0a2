/*
 * Activates a PNX4910 device over the channel held by the executing context. It sends the loader
 * named by the "cLOADER" attribute, configures it, signs the SIM lock and resets sync status with
 * the identified IMEI, then shuts the device down. Any exception ends the run as a SERVICE_FAILED
 * result that asks for the device to be customized first.
 */
package com.velnenor.cs.device.io.s1.servicelogic.pnx4910;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Activation service logic for PNX4910:
 * (Send Loader) -> (Sign SIM lock and reset sync status) -> (Shutdown)
 */
class S1PNX4910Activation extends S1PNX4910ServiceLogic {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The Constant LOADER. Products. */
    private static final String LOADER = "cLOADER";

    /**
     *Constructor for S1PNX4910Activation.
     *
     * @param aProtocol the protocol
     * @param aServiceLogicUtils the service logic utilities
     */
    S1PNX4910Activation(S1Protocol aProtocol, S1ServiceLogicUtils aServiceLogicUtils) {
        super(aProtocol, aServiceLogicUtils);
    }
    /**
     * Instantiates a new S1 pnx4910 activation.
     */
    S1PNX4910Activation() {
    }

    @Override
    public ServiceResult execute(final ExecutingContext aContext, ExecutingServiceConfig config) {
        aLogger.debug("S1STEricssonPNX4910: Start of service method activation");
        // Placeholder only: the try block either ends by setting SUCCESSFUL or throws into the
        // catch, which sets SERVICE_FAILED, so this value is never returned.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();
        try {
            aServiceLogicUtils.sendLoader(channel, config, aProtocol,
                    config.getAttribute(TessFile.class, LOADER));
            // The flag is true only when the identified color is Color.BROWN.
            aServiceLogicUtils.configureLoader(channel, config, aProtocol,
                    identficationResult.getColor() == Color.BROWN);
            aServiceLogicUtils.signSimlockAndResetSyncStatus(channel, aContext, config, aProtocol,
                    identficationResult.getIMEI());
            // Success is recorded before shutdown; if shutdown throws, the catch block overwrites
            // it, so a failed shutdown still reports failure.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            aProtocol.shutdown(channel);
        }
        catch (Exception e) {
            // Reached when any step fails, including the loader send; all later steps, shutdown
            // among them, are skipped.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, "Make sure the device is properly customized before trying again.", e);
        }
        aLogger.debug("S1STEricssonPNX4910: End of service method activation");
        return result;
    }
}
