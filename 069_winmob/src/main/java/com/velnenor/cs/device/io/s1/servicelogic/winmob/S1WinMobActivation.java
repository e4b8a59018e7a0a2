/*
 * Activates a device over its channel: sends the configured loader file, configures it with a flag
 * that is true only for a BROWN device, signs the simlock for the identified IMEI and resets the
 * sync status, then shuts the protocol down. Any exception along the way yields SERVICE_FAILED
 * with a hint for the user; otherwise the result is SUCCESSFUL.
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

/**
 * S1WinMob activation implementation
 */
class S1WinMobActivation extends S1WinMobServiceLogic
{
    private static final LoggerInterface aLogger = LoggingHandler.createLogger();
    /**
     * Config attribute key of the loader file, which is sent first.
     */
    private static final String LOADER = "cLOADER";

    S1WinMobActivation(final S1Protocol aProtocol, final S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Leaves protocol and utils to the base no-argument constructor, which looks them up from the
     * OSGi framework.
     */
    S1WinMobActivation()
    {
        // Default empty constructor
    }

    @Override
    public ServiceResult execute(final ExecutingContext aContext, final ExecutingServiceConfig aConfig)
    {
        aLogger.debug("S1WinMob: Start of service method activation");
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = aContext.getChannel();
        final IdentificationResult identficationResult = aContext.getIdentficationResult();

        try
        {
            // Send loader
            aUtils.sendLoader(channel, aConfig, aProtocol, aConfig.getAttribute(TessFile.class, LOADER));
            // Runs after sendLoader on the same channel, so the loader it configures is the one
            // just sent.
            aUtils.configureLoader(channel, aConfig, aProtocol,
                    identficationResult.getColor() == Color.BROWN);
            // Sign simlock
            aUtils.signSimlockAndResetSyncStatus(channel, aContext, aConfig, aProtocol, identficationResult.getIMEI());
            // The result is set before shutdown; if shutdown throws, the catch replaces it with
            // SERVICE_FAILED although signing already succeeded.
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            aProtocol.shutdown(channel);
        }
        catch (Exception ex)
        {
            // Give an instruction to the user.
            serviceResult =
                    new ServiceResult(ServiceResultType.SERVICE_FAILED,
                            "Make sure the device is properly customized before trying again.", ex);
        }

        aLogger.debug("S1WinMob: End of service method activation");
        return serviceResult;
    }

}
