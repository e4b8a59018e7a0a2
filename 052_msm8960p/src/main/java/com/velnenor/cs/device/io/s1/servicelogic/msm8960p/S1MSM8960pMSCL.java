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
 * MS CONTENT LOAD operation for MSM8960p.
 */
class S1MSM8960pMSCL extends S1MSM8960pServiceLogic
{
    /**
     * Creates the service logic with the given protocol and utilities.
     *
     * @param aProtocol the {@link S1Protocol}
     * @param aUtils the {@link S1ServiceLogicUtils}
     */
    S1MSM8960pMSCL(S1Protocol aProtocol, S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor. This constructor will be used from {@link Activator}.
     */
    S1MSM8960pMSCL()
    {
        super();
    }

    /**
     * Executes the memory stick content load service.
     *
     * @return the result of the service.
     */
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig)
    {
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = aContext.getChannel();
        IdentificationResult latestIdentResult = aContext.getIdentficationResult();

        try
        {
            aContext.log("Preparing service...");
            utils.sendLoader(
                    channel,
                    aConfig,
                    protocol,
                    aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.LOADER));
            utils.configureLoader(channel, aConfig, protocol, latestIdentResult.getColor() == Color.BROWN);
            // Set before the MS_CDF content is sent, so an interrupted load leaves the flag set on
            // the device.
            utils.setFlashInProgress(channel, protocol, true);
            aContext.log("...service successfully prepared.");

            aContext.log("Sending data to the device...");

            //Send header and payload separately
            separateHeaderAndPayload(true);

            //Send file
            utils.sendZipFile(
                channel,
                aConfig,
                protocol,
                aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.MSCDF),
                null);

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // Cleared only after the file was sent; on an exception the flag stays set and the
            // tunnel is not shut down.
            utils.setFlashInProgress(channel, protocol, false);
            //Close the CGP tunnel
            protocol.shutdown(channel);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
        }
        catch (Exception e)
        {
            // Every failure, at any step, is reported as SERVICE_FAILED with its cause.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        finally
        {
            separateHeaderAndPayload(false);
        }
        return serviceResult;
    }
}
