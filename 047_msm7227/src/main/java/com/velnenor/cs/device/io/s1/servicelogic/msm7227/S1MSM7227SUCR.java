/*
 * Updates software with a content refresh on an MSM7227 S1 device. The flow follows the plain
 * update, but the application software may carry its own PRESERVECACHE tag values and the FSP file
 * carries only SIMLOCK values. PRESERVECACHE values are read only when the executing context
 * reports swap as disabled. Tracking is stored for both files before shutdown, and any exception
 * gives SERVICE_FAILED.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Software Update with content refresh of an S1 MSM7227 product.
 */
class S1MSM7227SUCR extends S1MSM7227ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER_LIVE";
    private static final String APP_SW = "cAPP_SW";
    private static final String APPSW = "cAppSW";
    private static final String FSP = "cFSP";
    private static final String SIMLOCK_TAG = "SIMLOCK";
    /**
     * Tag read from the application software file, not the FSP file.
     */
    private static final String PRESERVECACHE_TAG = "PRESERVECACHE";

    S1MSM7227SUCR(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227SUCR() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aServiceConfig) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = aContext.getChannel();
        IdentificationResult identificationResult = aContext.getIdentficationResult();
        try {
            // Send Loader
            aLogger.debug("Sending loader...");
            TessFile aLoader =  aServiceConfig.getAttribute(TessFile.class, LOADER);
            aUtils.sendLoader(channel, aServiceConfig, aProtocol, aLoader);
            aUtils.configureLoader(channel, aServiceConfig, aProtocol,
                    (identificationResult.getColor() == Color.BROWN));
            // Flash application software
            aUtils.setFlashInProgress(channel, aProtocol, true);

            // The PRESERVECACHE tag values are read from the application software file only when
            // swap is disabled; this list is passed with the application software.
            List<String> preserveCacheTags = new ArrayList<String>();
            // With swap enabled the list stays empty, so the application software is sent with
            // null tags.
            if (!aContext.isSwapEnabled()) {
                preserveCacheTags.addAll(aUtils.getTagValues(aServiceConfig,
                getAppSWFile(aServiceConfig), new String[]{PRESERVECACHE_TAG}));
            }

            // The application software goes first with its PRESERVECACHE tag values, then the FSP
            // file with only its SIMLOCK tag values.
            aUtils.sendZipFile(channel, aServiceConfig, aProtocol,
                    getAppSWFile(aServiceConfig), preserveCacheTags.isEmpty() ? null
                            : preserveCacheTags.toArray(new String[preserveCacheTags.size()]));
            // Only SIMLOCK values are read from the FSP file, not NOERASE as in the plain update.
            List<String> tags = new ArrayList<String>();
            tags.addAll(aUtils.getTagValues(aServiceConfig,
                    aServiceConfig.getAttribute(TessFile.class, FSP),
                    new String[]{SIMLOCK_TAG}));
            aUtils.sendZipFile(channel, aServiceConfig, aProtocol,
                    aServiceConfig.getAttribute(TessFile.class, FSP),
                    tags.toArray(new String[tags.size()]));
            // The flag is cleared only after both files have been sent.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.storeTrackingAfter(aContext, getAppSWFile(aServiceConfig),
                    aServiceConfig.getAttribute(TessFile.class, FSP));
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * Returns the cAPP_SW file if present, otherwise cAppSW, or null if neither is set.
     */
    private  TessFile getAppSWFile(ExecutingServiceConfig aServiceConfig) {
        TessFile  aAppSW = aServiceConfig.getAttribute(TessFile.class, APP_SW);
        if (aAppSW == null) {
            aAppSW = aServiceConfig.getAttribute(TessFile.class, APPSW);
        }
        return aAppSW;
    }
}
