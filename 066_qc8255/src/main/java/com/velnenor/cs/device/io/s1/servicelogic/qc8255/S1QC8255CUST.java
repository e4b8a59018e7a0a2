package com.velnenor.cs.device.io.s1.servicelogic.qc8255;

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
import com.velnenor.cs.generic.bytes.ByteUtils;
import com.velnenor.cs.ma.domain.product.IMEI;
import com.velnenor.cs.ma.domain.ta.TAUnit;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.io.IOException;
import java.util.ArrayList;

/**
 * S1 customize service logic.
 */
public class S1QC8255CUST extends S1QC8255ServiceLogic {
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();

    /* Possible flash programmer keys. */
    private static final String LOADER1 = "cLoader";
    private static final String LOADER2 = "cLOADER";

    private static final String APP_SW = "cAPP_SW";
    private static final String FSP = "cFSP";

    /* Tag to look for in the FSP file. */
    private static final String SIMLOCK_TAG = "SIMLOCK";

    private static final String BLOCKED_SW_181 = "3.0.A.2.181";
    private static final String BLOCKED_SW_184 = "3.0.A.2.184";

    private static final String COLOR_BLACK = "Black";
    private static final String COLOR_WHITE = "White";

    /**
     * Default constructor used to create a dummy instance.
     */
    S1QC8255CUST() {
    }

    /**
     * Constructor called from factory.
     *
     * @param protocol
     * @param utils
     */
    S1QC8255CUST(final S1Protocol protocol, final S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    @Override
    public ServiceResult execute(final ExecutingContext context,
            final ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = context.getChannel();
        IdentificationResult identficationResult = context.getIdentficationResult();
        boolean activationRequired = false;
        // This value is dereferenced later without a null check, so a device that does not report
        // SIMLockReusable ends in SERVICE_FAILED.
        String simlockReusable = context.getIdentficationResult().getIdentifier("SIMLockReusable");
        try {
            /* Send loader file. */
            aLogger.debug("Sending loader...");
            TessFile loader = config.getAttribute(TessFile.class, LOADER1);
            if (loader == null) {
                loader = config.getAttribute(TessFile.class, LOADER2);
            }
            aUtils.sendLoader(channel, config, aProtocol, loader);
            aUtils.configureLoader(channel, config, aProtocol, true);

            /* Write proximity sensor values depending on device color. */
            setProximitySensor(context, channel, identficationResult);

            /* Check downgrade to 3.0.A.2.181 and 3.0.A.2.184 */
            if (!context.isEmmaEvolvement() && checkBlockedSW(config, identficationResult)) {
                context.log("Downgrade to " + BLOCKED_SW_181 + " and "
                        + BLOCKED_SW_184 + " not permitted. "
                        + "Please refer to SI 18734-92282 for details.");
            } else {
                /* Reset the FOTA repartitioning flag. */
                aUtils.resetFotaRepartitioningFlag(channel, aProtocol);

                /* Store updated device customization data. */
                aUtils.storeMiscTADiagnostics(context, channel, aProtocol, 0x08,
                        identficationResult.getColor() == Color.RED);
                /* Set the DeviceFirmwareFlashInProgress. */
                aUtils.setFlashInProgress(channel, aProtocol, true);
                /* Send the APP_SW.sin file. */
                aUtils.sendZipFile(channel, config, aProtocol,
                        config.getAttribute(TessFile.class, APP_SW), null);

                // The service config decides whether activation is needed, together with whether
                // the device reports the SIMLOCK as reusable.
                activationRequired = aUtils.isActivationRequired(
                        simlockReusable.equalsIgnoreCase("true"), config);

                // A device without a valid IMEI always needs activation, whatever the FSP check
                // returned.
                if (IMEI.createImeiIfValid(identficationResult.getIMEI()) == null) {
                    activationRequired = true;
                }

                ArrayList<String> sinTagsToSkip = new ArrayList<String>();
                // When no activation follows, the SIMLOCK entries in FSP are skipped so the
                // existing SIMLOCK on the device is kept.
                if (!activationRequired) {
                    /* Add the SIMLOCK data to the skip tags list. */
                    sinTagsToSkip.addAll(
                        aUtils.getTagValues(config, config.getAttribute(TessFile.class, FSP)
                                , new String[] { SIMLOCK_TAG }));
                } else {
                    /* If activation will be performed we need to tamper SIMLOCK. */
                    aUtils.tamperSimlockData(channel, aProtocol);
                }
                /* Send the FSP.sin file. */
                aUtils.sendZipFile(channel, config, aProtocol,
                    config.getAttribute(TessFile.class, FSP),
                    sinTagsToSkip.toArray(new String[sinTagsToSkip.size()]));

                /* Unset the DeviceFirmwareFlashInProgress flag. */
                aUtils.setFlashInProgress(channel, aProtocol, false);
                /* Force reset of startup flag for first startup when customization has been done. */
                aUtils.resetStartupFlag(channel, aProtocol);
                /* Record statistics of customization. */
                aUtils.storeTrackingAfter(context, config.getAttribute(TessFile.class, APP_SW),
                        config.getAttribute(TessFile.class, FSP));

                // Shutdown happens before the result is built, so an exception thrown by shutdown
                // produces SERVICE_FAILED.
                aProtocol.shutdown(channel);
                result = aUtils.getCustomizeResult(activationRequired, false);
            }
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }

    /**
     * For ST15 models, asks for the device color and writes the matching
     * proximity sensor values.
     *
     * @param context
     * @param channel
     * @param idResult
     * @throws IOException
     */
    private void setProximitySensor(final ExecutingContext context,
            final GenericChannel channel, final IdentificationResult idResult)
                    throws IOException {
        String model = idResult.getIdentifier("Model");
        if (model != null) {
            // The model match is case-insensitive, so "ST15i" also matches. Other models skip the
            // color prompt completely.
            if (model.toLowerCase().contains("st15")) {
                ArrayList<String> options = new ArrayList<String>();
                options.add(COLOR_WHITE);
                options.add(COLOR_BLACK);
                String productColor = context.makeSelection(
                        "Please select color of the connected device.", options, "Black");
                // White is the default. Only an explicit Black selection switches the value
                // written.
                String proximityValues = "0x010900"; //Default values for white device.
                if (productColor.equalsIgnoreCase(COLOR_BLACK)) {
                    proximityValues = "0x000200"; //Data segment with black proximity values.
                }
                aProtocol.openTa(channel, 1);
                // The value is written to TA unit 60240 in partition 1, as opened on the line
                // above.
                aProtocol.writeTAUnit(channel, new TAUnit(60240L, ByteUtils.decodeHex(proximityValues)));
                aProtocol.closeTa(channel);
            }
        }
    }

    /**
     * Checking blocked software versions to check if downgrade is permitted or not.
     *
     * @param config
     * @param idResult
     */
    private boolean checkBlockedSW(final ExecutingServiceConfig config,
            final IdentificationResult idResult) {
        boolean blocked = false;
        // Model and AppSWVer are assumed to be present here. A null value throws, and the
        // exception becomes SERVICE_FAILED in execute.
        String model = idResult.getIdentifier("Model").toLowerCase();
        String appSW = idResult.getIdentifier("AppSWVer");
        String updateVer = (config.getAttribute(TessFile.class, APP_SW)).getVersion();
        // Flashing is blocked only when moving onto 181/184 from a version that is not already one
        // of them, and only for lt15 or mt15. For example, updating to 3.0.A.2.181 from
        // 3.0.A.2.184 is allowed.
        if ((updateVer.toLowerCase().contains(BLOCKED_SW_181.toLowerCase())
                || updateVer.toLowerCase().contains(BLOCKED_SW_184.toLowerCase()))
                && (!appSW.toLowerCase().contains(BLOCKED_SW_181.toLowerCase())
                        && !appSW.toLowerCase().contains(BLOCKED_SW_184.toLowerCase()))) {
            if ((model.contains("lt15") || model.contains("mt15"))) {
                blocked = true;
            }
        }
        return blocked;
    }

}
