package com.velnenor.cs.device.io.s1.servicelogic.msm8960p;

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
 * Activation operation for MSM8960p.
 */
class S1MSM8960pActivation extends S1MSM8960pServiceLogic
{
    /**
     * Creates the service logic with the given protocol and utilities.
     *
     * @param aProtocol the {@link S1Protocol}
     * @param aUtils the {@link S1ServiceLogicUtils}
     */
    S1MSM8960pActivation(S1Protocol aProtocol, S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor. This constructor will be used from {@link Activator}.
     */
    S1MSM8960pActivation()
    {
        super();
    }

    /**
     * Executes the activation service.
     *
     * @return the result of the service.
     */
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig)
    {
        // NOT_APPLICABLE is returned only if something other than an Exception escapes the try
        // block; otherwise every path replaces it.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult latestIdentResult = aContext.getIdentficationResult();

        try
        {
            aContext.log("Preparing service...");
            // The last argument is true only for a BROWN device, which selects how the loader is
            // configured.
            utils.sendLoader(
                channel,
                aConfig,
                protocol,
                aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.LOADER));
            utils.configureLoader(channel, aConfig, protocol, latestIdentResult.getColor() == Color.BROWN);
            aContext.log("...service successfully prepared.");

            aContext.log("Sending data to the device...");
            // The IMEI comes from the latest identification, so it must be valid before this call;
            // a null result fails here and becomes SERVICE_FAILED.
            utils.signSimlockAndResetSyncStatus(channel, aContext, aConfig, protocol,
                    latestIdentResult.getIMEI());
            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            //Close the CGP tunnel
            protocol.shutdown(channel);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL,
                                              "Activation executed!",
                                              null);
            aContext.log("...successfully finalized.");
        }
        catch (Exception e)
        {
            // Any failure, including in sendLoader or shutdown, produces this one message, which
            // points the operator at customization first.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED,
                    "Make sure the device is properly customized before trying again.", e);
        }
        return serviceResult;
    }
}
