/*
 * Runs one flashing service over the device channel as a fixed sequence. It sends and configures
 * the loader, marks a flash as in progress, sends the cMS_CDF zip from the config, clears that
 * mark and shuts the protocol down. All device work goes through aUtils and aProtocol, which are
 * inherited from S1U8500ServiceLogic. Any Exception stops the sequence where it is thrown and
 * becomes a ServiceResult whose type depends on the exception class, so callers read failures from
 * the returned result rather than from a throw.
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
 * S1 UX500 MS CL servicelogic
 */
class S1U8500MSCL extends S1U8500ServiceLogic {

    /**
     * Hands the protocol and helper to the superclass; execute then works through the inherited
     * aProtocol and aUtils.
     */
    S1U8500MSCL(S1Protocol protocol, S1ServiceLogicUtils utilities) {
        super(protocol, utilities);
    }

    S1U8500MSCL() {
        // do nothing
    }

    /**
     * Config attribute keys: LOADER and MSCDF name TessFile attributes, while the flag key is
     * passed to separateHeaderAndPayload rather than read here.
     */
    private static final String LOADER = "cLOADER";
    private static final String MSCDF = "cMS_CDF";
    private static final String SEPARATE_HEADER_AND_PAYLOAD_FLAG = "cSEPARATE_HEADER_AND_PAYLOAD";

    static final String SYSTEMPARTITIONIMAGE_TAG = "SYSTEMPARTITIONIMAGE";

    @Override
    public ServiceResult execute(ExecutingContext serviceContext, ExecutingServiceConfig serviceConfig) {
        // Placeholder only: the try either ends by setting SUCCESSFUL or a catch replaces it, so
        // NOT_APPLICABLE is never returned.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        GenericChannel channel = serviceContext.getChannel();
        IdentificationResult identificationResult = serviceContext.getIdentficationResult();

        try {
            serviceContext.log("Preparing service...");
            TessFile loader = serviceConfig.getAttribute(TessFile.class, LOADER);
            aUtils.sendLoader(channel, serviceConfig, aProtocol, loader);
            // Runs after sendLoader on the same channel; the flag argument is true only when the
            // identified colour is BROWN.
            aUtils.configureLoader(channel, serviceConfig, aProtocol,
                    identificationResult.getColor() == Color.BROWN);
            // If any later step throws, the false call near the end is never reached, so this
            // method leaves the in-progress mark set.
            aUtils.setFlashInProgress(channel, aProtocol, true);
            serviceContext.log("...service successfully prepared.");

            serviceContext.log("Sending data to the device...");
            // Comes before sendZipFile, so whatever it does with the flag key is done before the
            // zip goes out.
            separateHeaderAndPayload(serviceConfig, SEPARATE_HEADER_AND_PAYLOAD_FLAG);
            TessFile mscdf = serviceConfig.getAttribute(TessFile.class, MSCDF);
            // The last argument is null, where the other services pass an array of entry names to
            // skip.
            aUtils.sendZipFile(channel, serviceConfig, aProtocol, mscdf, null);
            serviceContext.log("...data sent successfully.");

            serviceContext.log("Finalizing service...");
            // SUCCESSFUL is set only after the mark is cleared and shutdown returns without
            // throwing.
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
