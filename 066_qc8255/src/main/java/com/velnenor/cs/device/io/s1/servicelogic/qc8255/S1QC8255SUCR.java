/*
 * Reflashes a device like the SU variant but without NOERASE filtering. After sending and
 * configuring a loader and passing the downgrade check, it resets a repartitioning flag, stores
 * diagnostics and sets the flash-in-progress flag. It then sends the application software with no
 * tag list and the FSP filtered on SIMLOCK tags, clears the flags, stores tracking data and shuts
 * down. execute fixes that order, and checkBlockedSW chooses between the flash path and a logged
 * refusal that leaves the result NOT_APPLICABLE; any exception becomes SERVICE_FAILED.
 */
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
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

import java.util.List;

/**
 * QC-8255 Servicelogic.
 *
 * Major customs: <br>
 * - Does not erase firmware<br>
 * - downgrade is blocked<br>
 * <br>
 * 
 */
class S1QC8255SUCR extends S1QC8255ServiceLogic
{

    //=========================================================================
    // Static Members
    //=========================================================================
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * execute tries LOADER1 first and falls back to LOADER2 only on a null result; if both are
     * absent, null is passed to sendLoader.
     */
    private static final String LOADER1 = "cLoader";
    private static final String LOADER2 = "cLOADER";
    private static final String APP_SW = "cAPP_SW";
    private static final String FSP = "cFSP";
    /**
     * The only tag filter in this flow, and it is applied to the FSP file alone.
     */
    private static final String SIMLOCK_TAG = "SIMLOCK";

    /**
     * Used for blocking unwanted downgrades
     */
    private static final String BLOCKED_SW_181 = "3.0.A.2.181";
    private static final String BLOCKED_SW_184 = "3.0.A.2.184";

    //=========================================================================
    // Members
    //=========================================================================
    /**
     * Used when initiated by OSGi
     *
     * @param aProtocol Protocol
     *
     * @param aUtils Utility
     */
    S1QC8255SUCR(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Used when initiated by OSGi
     */
    S1QC8255SUCR()
    {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.velnenor.cs.device.io.generic.servicelogic.GenericServiceLogic#execute
     * (com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext,
     * com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig)
     */

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config)
    {
        // Replaced by SUCCESSFUL at the end of the flash path or by SERVICE_FAILED in the catch;
        // the blocked path keeps this value.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = context.getChannel();

        // Supplies the model and current version to checkBlockedSW, and the color to
        // storeMiscTADiagnostics.
        IdentificationResult identificationResult = context.getIdentficationResult();

        try
        {
            aLogger.debug("Sending loader...");
            TessFile loader = config.getAttribute(TessFile.class, LOADER1);
            if (null == loader)
            {
                loader = config.getAttribute(TessFile.class, LOADER2);
            }
            aUtils.sendLoader(channel, config, aProtocol, loader);
            // The loader is sent and configured before the downgrade check, so a refused downgrade
            // has already run these two steps.
            aUtils.configureLoader(channel, config, aProtocol, true);

            //SW DOWNGRADE IS BLOCKED
            if (context.isEmmaEvolvement() || !checkBlockedSW(config, identificationResult))
            {
                // Runs before the diagnostics are stored and before the flash-in-progress flag is
                // set, which makes it the first write after the loader.
                aUtils.resetFotaRepartitioningFlag(channel, aProtocol);

                // The last flag is true only when the identified color is Color.RED.
                aUtils.storeMiscTADiagnostics(context, channel, aProtocol, 8,
                        identificationResult.getColor() == Color.RED);

                //SET FLASH IN PROGRESS
                aUtils.setFlashInProgress(channel, aProtocol, true);

                //FIRMWARE ERASE SKIPPED

                //SEND SW
                aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(TessFile.class,
                                                                                   APP_SW), null);

                //GET SIMLOCK TAGS
                List<String> list = aUtils.getTagValues(config, config.getAttribute(
                                                                                         TessFile.class,
                                                                                         FSP),
                                                             new String[] {SIMLOCK_TAG});

                //SEND SIMLOCK
                aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(TessFile.class,
                                                                                   FSP), list
                                                                                                .toArray(new String[list.size()]));

                //RESET IN PROGRESS
                aUtils.setFlashInProgress(channel, aProtocol, false);

                // Runs after flash-in-progress is cleared, so it is reached only when both zip
                // transfers returned normally.
                aUtils.resetStartupFlag(channel, aProtocol);

                // Tracking records both the APP_SW and FSP files, read again from the config.
                aUtils.storeTrackingAfter(context, config.getAttribute(TessFile.class, APP_SW),
                                            config.getAttribute(TessFile.class, FSP));

                // Skipped on the refusal path and whenever an earlier step throws.
                aProtocol.shutdown(channel);
                serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            }
            else
            {
                // On this path nothing beyond the loader steps is sent to the device, and shutdown
                // is not called.
                context.log("Downgrade to " + BLOCKED_SW_181 + " and " + BLOCKED_SW_184
                            + " not permitted. Please refer to SI 18734-92282 for details.");
            }
        }
        catch (Exception e)
        {
            // Any Exception ends here with its cause attached, including a NullPointerException
            // from a missing identifier or APP_SW file in checkBlockedSW.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }

    /**
     * Checks if the software is a blocked software version
     *
     * @param config Config to use
     *
     * @param identificationResult Identification result
     *
     * @return true if the software is blocked
     */
    private boolean checkBlockedSW(final ExecutingServiceConfig config,
                                   final IdentificationResult identificationResult)
    {
        // Returns true only when the target version contains 3.0.A.2.181 or 3.0.A.2.184, the
        // current version contains neither, and the model contains lt15 or mt15 in any case. For
        // example, target 3.0.A.2.184, current 3.0.A.2.100 and model MT15Z are blocked, while the
        // same target on model XY20 is not.
        boolean isBlocked = false;
        // The model is lower-cased here, so a null Model identifier throws at this call.
        String smModel = identificationResult.getIdentifier("Model").toLowerCase();
        String currSW = identificationResult.getIdentifier("AppSWVer");

        // The target version is taken from the APP_SW TessFile, so this check depends on that
        // attribute being set.
        String newSW = config.getAttribute(TessFile.class, APP_SW).getVersion();

        if ((newSW.toLowerCase().contains(BLOCKED_SW_181.toLowerCase()) || newSW.toLowerCase()
                                                                                .contains(BLOCKED_SW_184.toLowerCase()))
            && !currSW.toLowerCase().contains(BLOCKED_SW_181.toLowerCase())
            && !currSW.toLowerCase().contains(BLOCKED_SW_184.toLowerCase())
            && (smModel.contains("lt15") || smModel.contains("mt15")))
        {
            isBlocked = true;

        }
        return isBlocked;
    }

}
