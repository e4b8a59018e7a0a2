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
 * Service Logic for Software Update Content Refresh.<br>
 * This class is used when erase user data but only updated software can be used is needed.
 */
class S1QSD8250SUCR extends S1QSD8250ServiceLogic {
    private static final LoggerInterface logger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER";
    private static final String APPSW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String SIMLOCK_TAG = "SIMLOCK";
    private static final String PRESERVECACHE_TAG = "PRESERVECACHE";

    /**
     * Creates an instance of the SU Content Refresh service logic.
     */
    S1QSD8250SUCR(S1Protocol aProtocol, S1ServiceLogicUtils aUtils) {
        super(aProtocol, aUtils);
    }

    S1QSD8250SUCR() {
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

            aServiceLogicUtils.setFlashInProgress(channel, aProtocol, true);

            // Stays empty when swap is enabled, so APP_SW is then sent without PRESERVECACHE
            // values.
            ArrayList<String> list = new ArrayList<String>();

            if (!aContext.isSwapEnabled()) {
                // The PRESERVECACHE values come from APP_SW itself, unlike the SU service which
                // reads its tags from FSP.
                list.addAll(aServiceLogicUtils.getTagValues(aConfig,
                        aConfig.getAttribute(TessFile.class, APPSW),
                        PRESERVECACHE_TAG));
            }

            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, APPSW),
                    list.toArray(new String[list.size()]));

            // A separate list carries only the SIMLOCK values from FSP, so the PRESERVECACHE
            // values are never applied to FSP.
            ArrayList<String> list2 = new ArrayList<String>();
            list2.addAll(aServiceLogicUtils.getTagValues(aConfig,
                    aConfig.getAttribute(TessFile.class, FSP),
                    SIMLOCK_TAG));

            aServiceLogicUtils.sendZipFile(channel, aConfig, aProtocol,
                    aConfig.getAttribute(TessFile.class, FSP),
                    list2.toArray(new String[list2.size()]));

            // Cleared only after both files were sent; any failure before this leaves the flag
            // set.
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
