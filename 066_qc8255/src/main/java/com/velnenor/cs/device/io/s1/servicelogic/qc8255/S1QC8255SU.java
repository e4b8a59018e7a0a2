/*
 * Reflashes a device over the context's channel. It sends and configures a loader, then, unless
 * the downgrade check blocks it, stores diagnostics and marks a flash in progress. It sends the
 * application software and FSP zip files with tag filters, clears the flags, stores tracking data
 * and shuts the device down. execute runs these steps in a fixed order, and checkBlockedSW chooses
 * between the flash path and a logged refusal; a refusal leaves the result at NOT_APPLICABLE and
 * any exception gives SERVICE_FAILED.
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
 * - SW DOWNGRADE IS BLOCKED<br>
 * <br>
 */
class S1QC8255SU extends S1QC8255ServiceLogic
{

    //=========================================================================
    // Static Members
    //=========================================================================
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    private static final String LOADER1 = "cLoader";
    private static final String LOADER2 = "cLOADER";
    private static final String APP_SW = "cAPP_SW";
    private static final String FSP = "cFSP";
    private static final String NOERASE_TAG = "NOERASE";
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
    S1QC8255SU(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Used when initiated by OSGi
     *
     */
    S1QC8255SU()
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

        // Set to SUCCESSFUL only at the end of the flash path and to SERVICE_FAILED in the catch.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = context.getChannel();

        // Supplies the model and current version to the downgrade check, and the color to the
        // diagnostics step.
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
            aUtils.configureLoader(channel, config, aProtocol, true);

            // isEmmaEvolvement short-circuits, so when it is true checkBlockedSW is never called
            // and no version or model lookup happens.
            if (context.isEmmaEvolvement() || !checkBlockedSW(config, identificationResult))
            {
                // The last argument is true only when the identified color is Color.RED.
                aUtils.storeMiscTADiagnostics(context, channel, aProtocol, 8,
                        identificationResult.getColor() == Color.RED);

                // The flag is set before any zip is sent and cleared only after both transfers
                // return; an exception in between jumps to the catch, so the clearing call is not
                // reached.
                aUtils.setFlashInProgress(channel, aProtocol, true);

                // Application software tags are read with NOERASE only, and the resulting list is
                // passed to sendZipFile as an array sized to the list.
                List<String> list = aUtils.getTagValues(config, config.getAttribute(
                                                                                         TessFile.class,
                                                                                         APP_SW),
                                                             new String[] {NOERASE_TAG});
                aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(TessFile.class,
                                                                                   APP_SW), list
                                                                                                .toArray(new String[list.size()]));

                // The FSP is filtered on both NOERASE and SIMLOCK, so its tag list can differ from
                // the one used for the application software.
                List<String> list2 = aUtils.getTagValues(config, config.getAttribute(
                                                                                         TessFile.class,
                                                                                         FSP),
                                                              new String[] {NOERASE_TAG, SIMLOCK_TAG});
                aUtils.sendZipFile(channel, config, aProtocol, config.getAttribute(TessFile.class,
                                                                                   FSP), list2
                                                                                              .toArray(new String[list2
                                                                                                                      .size()]));
                aUtils.setFlashInProgress(channel, aProtocol, false);

                // The startup flag reset and the tracking record come after the flash flag is
                // cleared, and tracking records both the APP_SW and FSP files.
                aUtils.resetStartupFlag(channel, aProtocol);

                aUtils.storeTrackingAfter(context, config.getAttribute(TessFile.class, APP_SW),
                                            config.getAttribute(TessFile.class, FSP));

                // Reached only on the flash path; a refused downgrade returns without calling
                // shutdown.
                aProtocol.shutdown(channel);
                serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            }
            else
            {
                // Logs a refusal naming both blocked versions; no file is sent and the result
                // stays NOT_APPLICABLE.
                context.log("Downgrade to " + BLOCKED_SW_181 + " and " + BLOCKED_SW_184
                            + " not permitted. Please refer to SI 18734-92282 for details.");
            }
        }
        catch (Exception e)
        {
            // Wraps any Exception with its cause, including a NullPointerException from
            // checkBlockedSW when an identifier or the APP_SW file is missing.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }

    /**
     * Checks if the software is a blocked software version
     *
     * @param config
     *            Config to use
     * @param identificationResult
     *            Identification result
     * @return true if the software is blocked
     */
    private boolean checkBlockedSW(final ExecutingServiceConfig config,
                                   final IdentificationResult identificationResult)
    {
        // Blocks only when three things all hold: the new APP_SW version contains either blocked
        // version, the current AppSWVer contains neither, and the lower-cased model contains lt15
        // or mt15. For example, new 3.0.A.2.181, current 3.0.A.2.170 and model LT15X give true.
        // With current 3.0.A.2.184 the result is false, so moving between the two blocked versions
        // is allowed.
        boolean isBlocked = false;
        // The model is lower-cased once here, while the versions are lower-cased inside the
        // comparison; a null identifier throws here or in that comparison.
        String smModel = identificationResult.getIdentifier("Model").toLowerCase();
        String currSW = identificationResult.getIdentifier("AppSWVer");

        // The target version comes from the APP_SW TessFile's getVersion, so a missing APP_SW
        // attribute throws NullPointerException here.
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
