/*
 * Activates an MSM7227 S1 device: it sends the live loader over the device channel, configures it,
 * signs SIM lock data with the identified IMEI, resets sync status and shuts the device down. An
 * exception from any of these steps gives a SERVICE_FAILED result that asks for customization
 * before a retry; otherwise the result is SUCCESSFUL.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm7227;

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
 * Activation of an S1 MSM7227 product.
 */
class S1MSM7227Activation extends S1MSM7227ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Configuration attribute name under which the loader file is looked up.
     */
    private static final String LOADER = "cLOADER_LIVE";

    /**
     * Takes the protocol and utilities directly instead of looking them up from the bundle.
     */
    S1MSM7227Activation(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Creates the service logic with protocol and utilities looked up from the bundle.
     */
    public S1MSM7227Activation() {
        super();
    }

    /**
     * execute A method for executing activation service.
     * @param aContext The ExecutingContext.
     * @param aServiceConfig The ExecutingServiceConfig.
     * @return The Service Result.
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aServiceConfig) {
        aLogger.debug("S1MSM7227: Start of service method activation");
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationData = aContext.getIdentficationResult();
        try {
            // Send Loader
            aUtils.sendLoader(channel, aServiceConfig, aProtocol,
                    aServiceConfig.getAttribute(TessFile.class, LOADER));
            // The last argument is true only for a BROWN device, which selects how the loader is
            // configured.
            aUtils.configureLoader(channel, aServiceConfig, aProtocol,
                    (identificationData.getColor() == Color.BROWN));
            // Sign Product
            aUtils.signSimlockAndResetSyncStatus(channel, aContext, aServiceConfig, aProtocol,
                    identificationData.getIMEI());
            // The result is set before shutdown; if shutdown throws, the catch replaces it with
            // SERVICE_FAILED, so success also needs a clean shutdown.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            aProtocol.shutdown(channel);
        } catch (Exception e) {
            // The exception is kept in the result along with the message.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED,
                             "Make sure the device is properly customized " +
                             "before trying again.", e);
        }
        aLogger.debug("S1MSM7227: End of service method activation");
        return result;
    }
}
