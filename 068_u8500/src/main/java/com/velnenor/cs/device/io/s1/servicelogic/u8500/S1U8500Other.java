/*
 * Runs a flashing service whose only payload is the cTA file. It sends and configures the loader,
 * marks a flash as in progress, passes the TA file to sendTaFile, clears the mark and shuts the
 * protocol down. Device work goes through the inherited aUtils and aProtocol, and each step runs
 * only if the previous one returned normally. Any Exception ends the sequence and is mapped to a
 * ServiceResult type by its class, with the exception kept in the result.
 */
package com.velnenor.cs.device.io.s1.servicelogic.u8500;

import com.sonyericsson.cs.ma.tess.api.TessFile;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

/**
 * S1 UX500 OTHER servicelogic
 */
class S1U8500Other extends S1U8500ServiceLogic {

    /**
     * Passes protocol and helper up; execute uses them through the inherited aProtocol and aUtils.
     */
    S1U8500Other(S1Protocol protocol, S1ServiceLogicUtils utilities) {
        super(protocol, utilities);
    }

    S1U8500Other() {
        // do nothing
    }

    /**
     * Keys for the two TessFile attributes this service reads from the config.
     */
    private static final String LOADER = "cLOADER";
    private static final String TA = "cTA";

    @Override
    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {
        // Always overwritten before return, either by SUCCESSFUL at the end of the try or by a
        // catch.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = serviceContext.getChannel();
        IdentificationResult identificationResult = serviceContext.getIdentficationResult();

        try {
            serviceContext.log("Preparing service...");
            TessFile loader = serviceConfig.getAttribute(TessFile.class, LOADER);
            aUtils.sendLoader(channel, serviceConfig, aProtocol, loader);
            // Follows sendLoader; true is passed only for a device identified as BROWN.
            aUtils.configureLoader(channel, serviceConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);
            // Set before the TA data goes out; an exception after this skips the clearing call
            // below.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            serviceContext.log("...service successfully prepared.");

            serviceContext.log("Sending data to the device...");
            TessFile taFile = serviceConfig.getAttribute(TessFile.class, TA);
            // Unlike the zip-based services, the TA file goes through its own sendTaFile call with
            // no ignore list and no header/payload step.
            aUtils.sendTaFile(channel, serviceConfig, aProtocol, taFile);
            serviceContext.log("...data sent successfully.");

            serviceContext.log("Finalizing service...");
            // Cleared only once the TA file is sent, and shutdown follows on the same channel.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            serviceContext.log("...successfully finalized.");
        } catch (ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }

        return result;
    }
}
