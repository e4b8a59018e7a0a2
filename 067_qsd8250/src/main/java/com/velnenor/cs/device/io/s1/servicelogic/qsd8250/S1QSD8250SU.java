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
 * Service Logic for Software Update.<br>
 * This class is used when product update is needed.
 */
class S1QSD8250SU extends S1QSD8250ServiceLogic {
    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String SIMLOCK_TAG = "SIMLOCK";
    private static final String NOERASE_TAG = "NOERASE";

    /**
     * Creates an instance of the Software Update service logic.
     */
    S1QSD8250SU(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250SU() {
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

            // Set before any zip is sent and cleared only on the success path, so an aborted
            // update stays marked.
            aServiceLogicUtils.setFlashInProgress(channel, aProtocol, true);

            ArrayList<String> list = new ArrayList<String>();
            // The NOERASE and SIMLOCK tag values are read from FSP once and the same array goes to
            // both APP_SW and FSP below.
            list.addAll(aServiceLogicUtils.getTagValues(aConfig,
                    aConfig.getAttribute(TessFile.class, FSP),
                    NOERASE_TAG,
                    SIMLOCK_TAG));

            // APP_SW is sent before FSP; both receive the tag values gathered from FSP.
            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, APPSW),
                    list.toArray(new String[list.size()]));

            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, FSP),
                    list.toArray(new String[list.size()]));

            // Clearing the flag and resetting the startup flag happen only after both files were
            // sent.
            aServiceLogicUtils.setFlashInProgress(channel, aProtocol, false);
            aServiceLogicUtils.resetStartupFlag(channel, aProtocol);

            aServiceLogicUtils.storeTrackingAfter(aContext,
                    aConfig.getAttribute(TessFile.class, APPSW),
                    aConfig.getAttribute(TessFile.class, FSP));

            aProtocol.shutdown(channel);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
