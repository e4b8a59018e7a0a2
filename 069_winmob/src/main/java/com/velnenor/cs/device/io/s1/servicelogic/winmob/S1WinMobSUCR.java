/*
 * Updates software and refreshes content over the device channel in a fixed order: loader, loader
 * configuration, application software, then the FSP file. Unlike customize, it never checks
 * whether activation is required and never tampers the simlock; the SIMLOCK tag values found in
 * the FSP are always passed as tags to keep. Tracking for both files is stored before shutdown,
 * and the result is plain SUCCESSFUL, or SERVICE_FAILED on any exception.
 */
package com.velnenor.cs.device.io.s1.servicelogic.winmob;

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
 * S1WinMob Software update/content refresh implementation
 */
class S1WinMobSUCR extends S1WinMobServiceLogic
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Config attribute keys for the files sent, plus the tag whose values survive the FSP send.
     */
    private static final String LOADER = "cLOADER";
    private static final String FSP = "cFSP";
    private static final String APP_SW = "cAPP_SW";
    private static final String SIMLOCK_TAG = "SIMLOCK";

    S1WinMobSUCR(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    S1WinMobSUCR()
    {
        // Default empty constructor
    }

    @Override
    public ServiceResult execute(final ExecutingContext aContext, final ExecutingServiceConfig aConfig)
    {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult identficationResult = aContext.getIdentficationResult();

        // Try sending stuff to the phone
        try
        {
            aLogger.debug("Sending Loader...");
            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(TessFile.class, LOADER));
            // The flag is true only when the identified color is BROWN; every later send uses the
            // loader configured here.
            aUtils.configureLoader(channel, aConfig, aProtocol,
                    identficationResult.getColor() == Color.BROWN);

            aLogger.debug("Sending AppSW...");
            // No tags to keep for the application software, hence null.
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(TessFile.class, APP_SW), null);
            aLogger.debug("Sending FSP...");
            // Taken from the same FSP file that is sent next, so its own SIMLOCK tag values are
            // the ones preserved.
            final List<String> tagsToKeep =
                    aUtils.getTagValues(aConfig, aConfig.getAttribute(TessFile.class, FSP), SIMLOCK_TAG);
            aUtils.sendZipFile(channel, aConfig, aProtocol, aConfig.getAttribute(TessFile.class, FSP),
                    tagsToKeep.toArray(new String[tagsToKeep.size()]));
            aLogger.debug("FSP sent!");
            aUtils.storeTrackingAfter(aContext, aConfig.getAttribute(TessFile.class, APP_SW),
                    aConfig.getAttribute(TessFile.class, FSP));
            aProtocol.shutdown(channel);
            // Set only after shutdown returns, so a shutdown failure yields SERVICE_FAILED.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
        }
        catch (final Exception ex)
        {
            serviceResult =
                    new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }

        return serviceResult;
    }

}
