/*
 * Prepares the device by sending and configuring the cLOADER file and setting the in-progress
 * mark, then sends the cTA file, clears the mark and shuts the protocol down on the channel. All
 * steps run in order inside one try block, so the first step that throws skips every later one,
 * including clearing the mark and the shutdown. Header and payload separation is never switched on
 * here, so no finally block is needed to reset it.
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
 * Service logic implementation for MSM8960p
 *
 */
class S1MSM8960pOther extends S1MSM8960pServiceLogic {


    /**
     * Constructor.
     *
     * @param protocol
     * @param utils
     */
    S1MSM8960pOther(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Needed for OSGI
     */
    S1MSM8960pOther() {
    }

    /**
     * Returns SUCCESSFUL only when every step through shutdown completes; any Exception becomes a
     * SERVICE_FAILED result carrying it, while Errors propagate to the caller.
     */
    @Override
    public ServiceResult execute(ExecutingContext ctx, ExecutingServiceConfig config) {
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel channel = ctx.getChannel();
        IdentificationResult identficationResult = ctx.getIdentficationResult();
        try {
            // Set up.
            ctx.log("Preparing service...");
            utils.sendLoader(channel, config, protocol,
                    config.getAttribute(TessFile.class, "cLOADER"));
            // The loader configuration flag is true only when the identified device color is
            // BROWN.
            utils.configureLoader(channel, config, protocol, identficationResult.getColor() == Color.BROWN);
            utils.setFlashInProgress(channel, protocol, true);
            ctx.log("...service successfully prepared.");

            // Update the device.
            ctx.log("Sending data to the device...");
            utils.sendTaFile(channel, config, protocol,
                    config.getAttribute(TessFile.class, "cTA"));
            ctx.log("...data sent successfully.");

            // Finalize.
            ctx.log("Finalizing service...");
            utils.setFlashInProgress(channel, protocol, false);

            protocol.shutdown(channel);

            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            ctx.log("...successfully finalized.");
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
