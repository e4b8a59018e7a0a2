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

import java.util.ArrayList;

/**
 * Service Logic for Customize.
 */
class S1QSD8250CUST extends S1QSD8250ServiceLogic {
    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Creates an instance of the CustService service logic.
     */
    S1QSD8250CUST(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250CUST() {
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
        // Read before the try, so a missing identifier makes the equalsIgnoreCase call below throw
        // outside the catch.
        String simLockReusable =
                aContext.getIdentficationResult().getIdentifier("SIMLockReusable");

        try {
            logger.debug("Sending loader...");

            TessFile loaderFile = aConfig.getAttribute(TessFile.class, LOADER);
            aServiceLogicUtils.sendLoader(channel, aConfig, aProtocol, loaderFile);
            aServiceLogicUtils.configureLoader(channel, aConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);

            // The flash-in-progress flag is cleared only on the success path; a failure after this
            // leaves it set.
            aServiceLogicUtils.setFlashInProgress(channel, aProtocol, true);

            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, APPSW), null);

            boolean activationRequired =
                    aServiceLogicUtils.isActivationRequired(
                            simLockReusable.equalsIgnoreCase("true"), aConfig);

            ArrayList<String> list = new ArrayList<String>();

            // Without required activation the SIMLOCK tag values from FSP are passed on to
            // sendZipFile; with it the simlock data is tampered and an empty array is passed.
            if (!activationRequired) {
                list.addAll(aServiceLogicUtils.getTagValues(aConfig,
                        aConfig.getAttribute(TessFile.class, FSP), SIMLOCK_TAG));
            } else {
                aServiceLogicUtils.tamperSimlockData(channel, aProtocol);
            }

            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, FSP),
                    list.toArray(new String[list.size()]));

            // Cleared only after both zip files were sent, so an interrupted flash stays marked.
            aServiceLogicUtils.setFlashInProgress(channel, aProtocol, false);
            aServiceLogicUtils.resetStartupFlag(channel, aProtocol);

            aServiceLogicUtils.storeTrackingAfter(aContext,
                    aConfig.getAttribute(TessFile.class, APPSW),
                    aConfig.getAttribute(TessFile.class, FSP));

            aProtocol.shutdown(channel);
            // The outcome depends on activationRequired and replaces a plain success result.
            result = aServiceLogicUtils.getCustomizeResult(activationRequired, false);

        } catch (Exception ex) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }
        return result;
    }
}
