package com.velnenor.cs.device.io.s1.servicelogic.qsd8250;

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
 * Service Logic for Activation.
 */
class S1QSD8250Activation extends S1QSD8250ServiceLogic {
    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";

    /**
     * Creates an instance of the Activation service logic.
     *
     * @param aProtocol
     *        The S1Protocol implementation
     * @param aUtils
     *        an instance of S1ServiceLogicUtils
     */
    S1QSD8250Activation(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250Activation() {
        // Only internal use
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        logger.debug("S1QSD8250: Start of service method activation");

        // Stays NOT_APPLICABLE only if result is never reassigned; every path through the try or
        // catch overwrites it.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationResult = aContext.getIdentficationResult();
        try {

            // A BROWN identification colour is passed as the flag to configureLoader; every
            // service here does the same.
            aServiceLogicUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, LOADER));
            aServiceLogicUtils.configureLoader(channel, aConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);

            aServiceLogicUtils.signSimlockAndResetSyncStatus(channel, aContext, aConfig, aProtocol,
                    identificationResult.getIMEI());

            // Result is set to success before shutdown, but a shutdown exception still replaces it
            // with SERVICE_FAILED in the catch.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);

            aProtocol.shutdown(channel);

        } catch (Exception ex) {
            // Any failure, including in loading or signing, is reported with the same
            // customization hint.
            result =
                    new ServiceResult(ServiceResultType.SERVICE_FAILED,
                            "Make sure the device is properly customized before trying again.",
                            ex);
        }

        logger.debug("S1QSD8250: End of service method activation");
        return result;
    }
}
