/*
 * Sends MSCDF data to an MSM8998 device through sendMSCDF and then finalizes the device inline.
 * The security state and optional XFL version from the identification result decide, through
 * needsSecureErase, whether a synch comes before the shutdown. Exceptions are sorted into channel,
 * remote, protocol, local I/O and protocol-construction failures, with SERVICE_FAILED for anything
 * else, and setLoaderLogs runs after either outcome.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.msm8998;

import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.util.Optional;

/**
 * Class for MSCL.
 */
class FXTMSM8998MSCL extends FXTMSM8998ServiceLogic {

    /**
     * Instantiates a new FXT MSM8998 MSCL.
     *
     * @param protocol
     *         the protocol
     * @param utils
     *         the utils
     */
    FXTMSM8998MSCL(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);

    }

    /**
     * Instantiates a new FXT MSM8998 mscl.
     */
    FXTMSM8998MSCL() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {

        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Both initService flags are false, matching the BLSL, ETS and QxDM services.
            initService(context, config, false, false);

            log("Sending data to the device...");

            // sendMSCDF is the only data step here, and the same call is also part of the
            // customize sequence.
            sendMSCDF(config);

            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            Optional<String> xflVer = context.getIdentficationResult().getXflVer();

            // orElse(null) turns an empty security state into null. If needsSecureErase is false
            // the device is synched and then shut down; if it is true, only shutdown runs.
            if (!needsSecureErase(context.getIdentficationResult().getSecurityStateType().orElse(null), xflVer)) {
                getUtils().synch(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol());
            }
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class),
                    getProtocol());
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException cex) {
            result = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, cex);
        } catch (RemoteErrorException rex) {
            result = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, rex);
        } catch (ProtocolException pex) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, pex);
        } catch (LocalIoException lio) {
            result = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, lio);
        } catch (ProtocolConstructionException pce) {
            result = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, pce);
        } catch (Exception ex) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, ex);
        }
        // Placed after the try and catch blocks so that loader logs are set whether the service
        // succeeded or failed, before the result is returned.
        setLoaderLogs(config);

        return result;
    }

}
