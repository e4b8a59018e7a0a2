/*
 * Installs embedded test software on an MSM7227 S1 device. It sends and configures the loader,
 * disables final verification, sends up to four SIN files, resets FLAFLA and shuts the device
 * down. sendETSFiles skips any of the four file attributes missing from the configuration, so a
 * configuration with none of them still ends SUCCESSFUL. An exception at any step gives
 * SERVICE_FAILED with that exception.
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

import java.io.IOException;

/**
 * Embedded Test Software of an S1 MSM7227 product.
 */
class S1MSM7227ETS extends S1MSM7227ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String LOADER = "cLOADER_LIVE";
    /**
     * Attribute names of optional SIN files, sent in the order AMSS, KERNEL, SYSTEM, BC.
     */
    private static final String AMSS = "cAMSS";
    private static final String KERNEL = "cKERNEL";
    private static final String SYSTEM = "cSYSTEM";
    private static final String BC = "cBC";

    S1MSM7227ETS(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Package-private no-argument constructor that uses the bundle lookup in the base class.
     */
    S1MSM7227ETS() {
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
            // Disable final verification
            aUtils.disableFinalVerification(channel, aProtocol);
            // Send SIN files
            aUtils.setFlashInProgress(channel, aProtocol, true);
            // The SIN files are sent while the flash-in-progress flag is set.
            sendETSFiles(aServiceConfig, channel, aProtocol);
            // Reset FLAFLA
            aUtils.resetFLAFLA(channel, aProtocol);
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * Sends each present file in a fixed order and skips a null one. An IOException from
     * sendSinFile stops the sequence and reaches the catch in execute; files sent before it have
     * already been written.
     */
    private void sendETSFiles(
            ExecutingServiceConfig aServiceConfig,
            GenericChannel channel,
            S1Protocol protocol) throws IOException {
        TessFile amssFile = aServiceConfig.getAttribute(TessFile.class, AMSS);
        if (amssFile != null) {
            aUtils.sendSinFile(channel, aServiceConfig, protocol, amssFile);
        }
        TessFile kernelFile = aServiceConfig.getAttribute(TessFile.class, KERNEL);
        if (kernelFile != null) {
            aUtils.sendSinFile(channel, aServiceConfig, protocol, kernelFile);
        }
        TessFile systemFile = aServiceConfig.getAttribute(TessFile.class, SYSTEM);
        if (systemFile != null) {
            aUtils.sendSinFile(channel, aServiceConfig, protocol, systemFile);
        }
        TessFile bcFile = aServiceConfig.getAttribute(TessFile.class, BC);
        if (bcFile != null) {
            aUtils.sendSinFile(channel, aServiceConfig, protocol, bcFile);
        }
    }
}
