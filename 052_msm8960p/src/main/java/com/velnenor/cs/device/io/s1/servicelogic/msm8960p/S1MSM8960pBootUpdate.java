/*
 * Runs the boot update on an MSM8960p device over the context's channel. It sends and configures
 * the loader, marks a flash as in progress, and sends the boot and boot-config files together with
 * the device's BootSWVer identifier. It then clears the flag and shuts the protocol down. Any
 * exception from these steps makes the result SERVICE_FAILED; otherwise it is SUCCESSFUL.
 */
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
 * BOOT UPDATE operation for MSM8960p.
 */
class S1MSM8960pBootUpdate extends S1MSM8960pServiceLogic
{
    /**
     * Creates the service logic with the given protocol and utilities.
     *
     * @param aProtocol the {@link S1Protocol}
     * @param aUtils the {@link S1ServiceLogicUtils}
     */
    S1MSM8960pBootUpdate(S1Protocol aProtocol, S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor. This constructor will be used from {@link Activator}.
     */
    S1MSM8960pBootUpdate()
    {
        super();
    }

    /**
     * Executes the boot update service.
     *
     * @return the result of the service.
     */
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig)
    {
        // NOT_APPLICABLE is only a starting value: the end of the try or the catch below always
        // replaces it.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult latestIdentResult = aContext.getIdentficationResult();

        try
        {
            //Prepare - loader
            aContext.log("Preparing service...");
            utils.sendLoader(
                channel,
                aConfig,
                protocol,
                aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.LOADER));
            // The last argument is true only when the identified color is BROWN, so every other
            // color gets the non-BROWN loader setup.
            utils.configureLoader(channel, aConfig, protocol, latestIdentResult.getColor() == Color.BROWN);
            // The flag is set before any boot data is written and is cleared only in the
            // finalizing step; if a step in between throws, control jumps to the catch, so the
            // clear and the shutdown are skipped.
            utils.setFlashInProgress(channel, protocol, true);
            aContext.log("...service successfully prepared.");

            // The boot is sent unconditionally here, unlike customization, which goes through
            // updateBootIfNeeded with the same files and BootSWVer identifier.
            aContext.log("Sending data to the device...");
            //Update BOOT
            utils.updateBoot(
                channel,
                aConfig,
                protocol,
                aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.S1BOOT),
                aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.S1BOOTCONFIG),
                aContext.getIdentficationResult().getIdentifier("BootSWVer"));
            aContext.log("...data sent successfully.");

            aContext.log("Finalizing service...");
            // The flag must be cleared before shutdown, since the protocol channel is no longer
            // used after that call.
            utils.setFlashInProgress(channel, protocol, false);
            //Close the CGP tunnel
            protocol.shutdown(channel);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        }
        catch (Exception e)
        {
            // The exception is kept in the result so the caller can see the cause; no cleanup call
            // is made on this path.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return serviceResult;
    }
}
