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
 * Service Logic for PhoneLockReset.
 */
class S1QSD8250PhoneLockReset extends S1QSD8250ServiceLogic {
    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";

    /**
     * Creates an instance of the PhoneLock Reset service logic.
     */
    S1QSD8250PhoneLockReset(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250PhoneLockReset() {
        // Only internal use
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationResult = aContext.getIdentficationResult();

        try {
            logger.debug("Sending loader...");

            TessFile loaderFile = aConfig.getAttribute(TessFile.class, LOADER);
            aServiceLogicUtils.sendLoader(channel, aConfig, aProtocol, loaderFile);
            aServiceLogicUtils.configureLoader(channel, aConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);

            // Runs only after the loader was sent; a failure in either step reaches the catch and
            // SERVICE_FAILED.
            aServiceLogicUtils.resetPhoneLock(channel, aProtocol);

            // A shutdown exception turns the run into SERVICE_FAILED even though the reset already
            // ran.
            aProtocol.shutdown(channel);
            // Reached only if loading, the reset and shutdown all finished without an exception.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
