/*
 * Runs the activation service on a U8500 device: it sends and configures the loader, then signs
 * the simlock and resets sync status using the device IMEI, and finally shuts the device down.
 * Each step goes through aUtils or aProtocol over the context's channel, and the first exception
 * ends the sequence and is turned into a failure result instead of propagating.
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
 * Activation service logic for U8500 platform.
 */
class S1U8500Activation extends S1U8500ServiceLogic {

    /**
     * Config attribute key under which the loader TessFile is looked up.
     */
    private static final String LOADER = "cLOADER";

    S1U8500Activation(S1Protocol protocol, S1ServiceLogicUtils utils) {
        super(protocol, utils);
    }

    S1U8500Activation() {
        super();
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Placeholder; the success path and every catch block replace it before the method
        // returns.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        GenericChannel chan = context.getChannel();
        IdentificationResult ir = context.getIdentficationResult();

        try {
            context.log("Preparing service...");
            aUtils.sendLoader(chan, config, aProtocol, config.getAttribute(TessFile.class, LOADER));
            // The last argument is true only when the identified color is BROWN.
            aUtils.configureLoader(chan, config, aProtocol, (ir.getColor() == Color.BROWN));
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // The IMEI is taken from the context's identification result, read before the try
            // block.
            aUtils.signSimlockAndResetSyncStatus(chan, context, config, aProtocol, ir.getIMEI());
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // Reached only if every earlier step succeeded; a thrown exception skips both the
            // shutdown and the success result.
            aProtocol.shutdown(chan);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
            context.log("...successfully finalized.");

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
