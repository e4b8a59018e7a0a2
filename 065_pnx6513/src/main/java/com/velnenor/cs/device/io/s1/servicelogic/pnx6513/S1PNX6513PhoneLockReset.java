package com.velnenor.cs.device.io.s1.servicelogic.pnx6513;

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
 * Phone lock reset service logic for PNX6513:
 * (Send Loader) -> (Reset phone lock) -> (Shutdown)
 */
class S1PNX6513PhoneLockReset extends S1PNX6513ServiceLogic {

    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    private static final String LOADER = "cLOADER";

    S1PNX6513PhoneLockReset(S1Protocol s1Protocol, S1ServiceLogicUtils serviceLogicUtils) {
        super(s1Protocol, serviceLogicUtils);
    }

    S1PNX6513PhoneLockReset() {
        super();
    }

    /**
     * Resets the phone lock: loader, reset, then shutdown. Any exception yields SERVICE_FAILED.
     */
    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel c = context.getChannel();
        IdentificationResult ir = context.getIdentficationResult();

        try {
            aLogger.debug("Sending loader...");
            // The loader is needed before the phone lock can be reset; a BROWN phone is passed on
            // as a flag.
            aServiceLogicUtils.sendLoader(c, config, aProtocol, config
                    .getAttribute(TessFile.class, LOADER));
            aServiceLogicUtils.configureLoader(c, config, aProtocol, (ir.getColor() == Color.BROWN));

            // Only the phone lock is touched; call time is left as it is, unlike CUST.
            aServiceLogicUtils.resetPhoneLock(c, aProtocol);

            aProtocol.shutdown(c);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
