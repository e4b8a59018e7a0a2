/*
 * Resets the phone lock on a PNX4910 device. The loader named by the "cLOADER" attribute is sent
 * and configured, the phone lock is reset, and the device is shut down over the channel from the
 * executing context. The result carries no message: it is SUCCESSFUL when every step returns, and
 * otherwise SERVICE_FAILED with the exception attached.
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
 * Phone lock reset service logic for PNX4910:
 * (Send Loader) -> (Reset phone lock) -> (Shutdown)
 */
class S1PNX4910PhoneLockReset extends S1PNX4910ServiceLogic {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /** The Constant LOADER. Products. */
    private static final String LOADER = "cLOADER";

    /**
     * Instantiates a new S1 pnx4910 phone lock reset.
     *
     * @param aProtocol the protocol
     * @param aServiceLogicUtils the service logic utilities
     */
    S1PNX4910PhoneLockReset(S1Protocol aProtocol, S1ServiceLogicUtils aServiceLogicUtils) {
        super(aProtocol, aServiceLogicUtils);
    }

    /**
     * Instantiates a new s1 pnx4910 phone lock reset.
     */
    S1PNX4910PhoneLockReset() {
    }

    @Override
    public ServiceResult execute(final ExecutingContext aContext, ExecutingServiceConfig config) {
        // Never returned: the try block either ends by assigning SUCCESSFUL or throws into the
        // catch, which assigns SERVICE_FAILED.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identficationResult = aContext.getIdentficationResult();
        try {
            aLogger.debug("Sending loader...");
            aServiceLogicUtils.sendLoader(channel, config, aProtocol,
                    config.getAttribute(TessFile.class, LOADER));
            // The flag is true only for a Color.BROWN device, as in the other PNX4910 service
            // logics.
            aServiceLogicUtils.configureLoader(channel, config, aProtocol,
                    identficationResult.getColor() == Color.BROWN);
            aServiceLogicUtils.resetPhoneLock(channel, aProtocol);
            aProtocol.shutdown(channel);
            // Set only after shutdown returns, so a shutdown failure is reported as
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (Exception e) {
            // An exception from any step skips the rest, including shutdown, so the device stays
            // in whatever state the failed step reached.
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
