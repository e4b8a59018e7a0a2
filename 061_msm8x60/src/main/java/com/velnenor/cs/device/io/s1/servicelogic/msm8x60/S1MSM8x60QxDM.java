/*
 * Writes a fixed pair of named entries through sendTAFiles in a single data step. Around that step
 * comes the same sequence as the other service logics here: the loader is sent and configured, and
 * the flash is marked in progress. Afterwards the mark is cleared and the protocol shut down. No
 * service file besides the loader is read from the config. Exceptions are turned into
 * ServiceResult types instead of propagating.
 */
package com.velnenor.cs.device.io.s1.servicelogic.msm8x60;

import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.s1.S1Protocol;
import com.velnenor.cs.device.io.s1.servicelogic.api.S1ServiceLogicUtils;
import com.velnenor.cs.ma.domain.device.Color;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.domain.sw.ServiceFile;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;
import com.velnenor.cs.ma.fc.device.channel.GenericChannel;

class S1MSM8x60QxDM extends S1MSM8x60ServiceLogic {
    private static final String LOADER = "cLOADER";
    /**
     * The two names handed together to sendTAFiles; they are plain strings and are not looked up
     * in the config.
     */
    private static final String QXDM_ENABLE = "QxDM_ENABLE";
    private static final String QXDM_DISABLE = "QxDM_DISABLE";

    /**
     * Constructor with protocol and service logic utilities.
     */
    S1MSM8x60QxDM(final S1Protocol sProtocol, final S1ServiceLogicUtils utils) {
        super(sProtocol, utils);
    }

    /**
     * Default constructor.
     */
    S1MSM8x60QxDM() {
        super();
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
        // Replaced on every returning path, so callers do not get NOT_APPLICABLE from this method.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        final GenericChannel channel = context.getChannel();
        final IdentificationResult identficationResult = context.getIdentficationResult();
        try {
            context.log("Preparing service...");
            aUtils.sendLoader(channel, config, aProtocol, config.getAttribute(ServiceFile.class, LOADER));
            // The loader is sent and configured before anything else; the flag argument is true
            // only for the color BROWN.
            aUtils.configureLoader(channel, config, aProtocol, identficationResult.getColor() == Color.BROWN);

            aUtils.setFlashInProgress(channel, aProtocol, true);
            context.log("...service successfully prepared.");

            context.log("Sending data to the device...");
            // Passes false and a two-element array holding both names in enable-then-disable
            // order.
            aUtils.sendTAFiles(channel, aProtocol, config, false, new String[] {QXDM_ENABLE,
                    QXDM_DISABLE});
            context.log("...data sent successfully.");

            context.log("Finalizing service...");
            // Reached only if sendTAFiles returned normally; the flag is cleared before the
            // protocol is shut down.
            aUtils.setFlashInProgress(channel, aProtocol, false);
            aProtocol.shutdown(channel);
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            context.log("...successfully finalized.");
        } catch (final ChannelException e) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (final RemoteErrorException e) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (final ProtocolException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (final Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        return result;
    }
}
