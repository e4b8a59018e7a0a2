/*
 * Updates the software of an MSM7227 S1 device. It sends and configures the loader, flashes the
 * application software with no tags, flashes the FSP file with its NOERASE and SIMLOCK tag values,
 * stores tracking data for both files and shuts down. Both writes happen between setting and
 * clearing the flash-in-progress flag. There is no activation check, and SIM lock data is not
 * tampered.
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
 * Software Update of an S1 MSM7227 product.
 */
class S1MSM7227SU extends S1MSM7227ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER_LIVE";
    private static final String APP_SW = "cAPP_SW";
    private static final String APPSW = "cAppSW";
    private static final String FSP = "cFSP";
    private static final String SIMLOCK_TAG = "SIMLOCK";
    /**
     * Tag whose values, together with SIMLOCK's, are read from the FSP file and sent with it.
     */
    private static final String NOERASE_TAG = "NOERASE";

    S1MSM7227SU(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1MSM7227SU() {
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
            // Application software is sent with null tags, only the FSP file carries tags.
            aUtils.sendZipFile(channel, aServiceConfig, aProtocol,
                    getAppSWFile(aServiceConfig), null);
            List<String> tags = new ArrayList<String>();
            // Tag values for both names come from the FSP file itself and are then passed as an
            // array with that same file.
            tags.addAll(aUtils.getTagValues(aServiceConfig,
                    aServiceConfig.getAttribute(TessFile.class, FSP),
                    new String[]{NOERASE_TAG, SIMLOCK_TAG}));
            aUtils.sendZipFile(channel, aServiceConfig, aProtocol,
                    aServiceConfig.getAttribute(TessFile.class, FSP),
                    tags.toArray(new String[tags.size()]));
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aUtils.storeTrackingAfter(aContext, getAppSWFile(aServiceConfig),
                    aServiceConfig.getAttribute(TessFile.class, FSP));
            aProtocol.shutdown(channel);
            // SUCCESSFUL is set only after shutdown returns; any earlier exception leads to
            // SERVICE_FAILED.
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
        TessFile aAppSW = aServiceConfig.getAttribute(TessFile.class, APP_SW);
        if (aAppSW == null) {
            aAppSW = aServiceConfig.getAttribute(TessFile.class, APPSW);
        }
        return aAppSW;
    }
}
