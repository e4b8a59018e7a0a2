/*
 * Runs the ETS service on an MSM8960p device. After sending and configuring the loader and marking
 * a flash in progress, it sends the system partition image from the APP SW file, then the rest of
 * that file with the image's path excluded, then the FSP file if one is configured. The
 * header/payload split is switched on only for the zip sends and is always switched off in the
 * finally block. Unlike customization, it does no boot update, SIMLOCK handling or TA steps, and
 * success always gives SUCCESSFUL.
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

import java.util.ArrayList;
import java.util.List;

/**
 * ETS operation for MSM8960p.
 */
class S1MSM8960pETS extends S1MSM8960pServiceLogic
{
    /**
     * Creates the service logic with the given protocol and utilities.
     *
     * @param aProtocol the {@link S1Protocol}
     * @param aUtils the {@link S1ServiceLogicUtils}
     */
    S1MSM8960pETS(S1Protocol aProtocol, S1ServiceLogicUtils aUtils)
    {
        super(aProtocol, aUtils);
    }

    /**
     * Default constructor. This constructor will be used from {@link Activator}.
     */
    S1MSM8960pETS()
    {
        super();
    }

    /**
     * Executes the ETS service.
     *
     * @return the result of the service.
     */
    public ServiceResult execute(ExecutingContext aContext, ExecutingServiceConfig aConfig)
    {
        // NOT_APPLICABLE is only a starting value: the end of the try or the catch always replaces
        // it.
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
            // BROWN devices get true and every other color gets false, which selects how the
            // loader is configured.
            utils.configureLoader(channel, aConfig, protocol, latestIdentResult.getColor() == Color.BROWN);
            // The flag stays set for the whole transfer; if a send throws, the clear in the
            // finalizing step is skipped.
            utils.setFlashInProgress(channel, protocol, true);
            aContext.log("...service successfully prepared.");


            aContext.log("Sending data to the device...");

            //Send system partition image
            String filePath = utils.sendPartitionImage(
                    channel,
                    aConfig,
                    protocol,
                    aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.APPSW),
                    S1MSM8960pConstants.UPDATE_XML_SYSTEMPARTITIONIMAGE);

            //Send header and payload separately
            separateHeaderAndPayload(true);

            // The path returned by sendPartitionImage is the only exclusion, so the APP SW zip is
            // sent without the partition image that was already transferred.
            List<String> excludedTagList = new ArrayList<String>();
            //Excluding the SystemPartitionImage
            excludedTagList.add(filePath);

            //Send the APP SW
            utils.sendZipFile(
                    channel,
                    aConfig,
                    protocol,
                    aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.APPSW),
                    excludedTagList.toArray(new String[excludedTagList.size()]));

            //Send FSP
            TessFile fsp = aConfig.getAttribute(TessFile.class, S1MSM8960pConstants.FSP);
            // FSP is optional here: a missing attribute skips the send rather than passing null to
            // sendZipFile, and the service can still succeed.
            if (fsp != null)
            {
                utils.sendZipFile(
                        channel,
                        aConfig,
                        protocol,
                        fsp,
                        null);
            }

            aContext.log("...data sent successfully.");
            aContext.log("Finalizing service...");
            // The flag is cleared only after every configured file has been sent and before the
            // protocol is shut down.
            utils.setFlashInProgress(channel, protocol, false);
            //Close the CGP tunnel
            protocol.shutdown(channel);
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            aContext.log("...successfully finalized.");
           }
        catch (Exception e)
        {
            // The exception is kept in the result so the caller can see which step failed; no
            // device cleanup is attempted.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        finally
        {
            // This runs on success and on failure alike, so the split mode is never left on; it
            // also runs when the failure happened before the mode was switched on.
            separateHeaderAndPayload(false);
        }
        return serviceResult;
    }
}
