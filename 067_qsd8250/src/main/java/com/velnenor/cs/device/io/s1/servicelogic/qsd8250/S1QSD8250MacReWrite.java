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
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * Service logic for WiFi MAC address substitution.
 */
class S1QSD8250MacReWrite extends S1QSD8250ServiceLogic {

    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";

    S1QSD8250MacReWrite(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250MacReWrite() {
        // Only internal use
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationResult = aContext.getIdentficationResult();

        try {

            aContext.log("Preparing service...");

            logger.debug("Sending loader...");

            aServiceLogicUtils.sendLoader(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, LOADER));
            aServiceLogicUtils.configureLoader(channel, aConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);

            aContext.log("...service successfully prepared.");

            // TA unit that holds the WiFi MAC address
            TAUnit[] oldMacAddresses = new TAUnit[1];
            // The unit is created with a null value; 4678 is the TA unit number as given.
            oldMacAddresses[0] = new TAUnit(4678L, null);

            // The count passed here is 1, matching the length of the array.
            aServiceLogicUtils.writeNewMacAddress(aContext, channel, aProtocol, 1, oldMacAddresses);

            aContext.log("Finalizing service...");
            // Logged on every successful run, since the device needs customization after the MAC
            // is rewritten.
            aContext.log("CUSTOMIZATION required!");

            aProtocol.shutdown(channel);
            // Success is set only after shutdown returns; a failing shutdown leads to
            // SERVICE_FAILED.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);

            aContext.log("...successfully finalized.");
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
