/*
 * Activation service logic for this platform. It sends and configures the flash loader, then signs
 * the SIMLOCK data and resets the sync status using the device IMEI, or the MEID when the IMEI is
 * not valid. Finally it shuts the protocol down. Any exception in these steps becomes a
 * SERVICE_FAILED result that tells the operator to customize the device first.
 */
package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * S1 activation service logic.
 */
class S1QC8255Activation extends S1QC8255ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /* Possible flash programmer tess keys. */
    private static final String LOADER1 = "cLoader";
    /**
     * The loader may be stored under either spelling, and LOADER1 is tried first.
     */
    private static final String LOADER2 = "cLOADER";

    /**
     * Default constructor used to create a dummy instance.
     */
    S1QC8255Activation() {
    }

    /**
     * Constructor called from factory.
     *
     * @param protocol
     * @param utils
     */
    S1QC8255Activation(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    @Override
    public ServiceResult execute(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        aLogger.debug("S1QC8255: Start of service method activation");
        // Every path through the try replaces this value, so NOT_APPLICABLE is never returned from
        // this method.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = context.getChannel();
        IdentificationResult identficationResult = context.getIdentficationResult();

        try {
            /* Send loader file. */
            aLogger.debug("Sending loader...");
            TessFile loader = config.getAttribute(TessFile.class, LOADER1);
            if (loader == null) {
                loader = config.getAttribute(TessFile.class, LOADER2);
            }
            aUtils.sendLoader(channel, config, aProtocol, loader);
            aUtils.configureLoader(channel, config, aProtocol, true);
            String imei = identficationResult.getIMEI();
            // createImeiIfValid gives null for an identifier that is not a valid IMEI, and the
            // MEID is then used to sign the SIMLOCK data.
            if (IMEI.createImeiIfValid(imei) == null) {
                imei = identficationResult.getMEID();
            }
            /* Sign SIMLOCK data. */
            aUtils.signSimlockAndResetSyncStatus(channel, context, config, aProtocol, imei);
            // The success result is built before shutdown, so an exception from shutdown replaces
            // it with SERVICE_FAILED in the catch.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            aProtocol.shutdown(channel);
        } catch (Exception e) {
            String message = "Make sure the device is properly customized before trying again.";
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, message, e);
        }
        aLogger.debug("S1QC8255: End of service method activation");
        return result;
    }
}
