/*
 * Runs the QxDM service: after initService, sendQxDM sends its data, then the device is shut down
 * and the result is SUCCESSFUL. Each caught exception type maps to its own ServiceResultType, with
 * SERVICE_FAILED for anything else, and loader logs are set after either outcome. No partition
 * list is read here.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sm8150;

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

/**
 * This class contains implementation of service QxDM
 */
class FXTSM8150QxDM extends FXTSM8150ServiceLogic {

    FXTSM8150QxDM(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    /**
     * Leaves protocol and utils to whatever the superclass's no-argument constructor sets.
     */
    FXTSM8150QxDM() {
    }

    @Override
    public ServiceResult execute(ExecutingContext executingContextConfig, ExecutingServiceConfig executingServiceConfig) {
        // Overwritten on every path that returns, since the try and each catch assign a result.
        ServiceResult serviceResult = new ServiceResult(ServiceResultType.NOT_APPLICABLE);
        try {
            // Both flags are false, as in the ETS and MLR services.
            initService(executingContextConfig, executingServiceConfig, false, false);

            log("Sending data to the device...");
            sendQxDM(executingServiceConfig);
            log("...data sent successfully.");
            log("Finalizing service. Please allow up to 10 minutes for this step...");

            // Reached only if sendQxDM threw nothing, so it is skipped on a failed send.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            serviceResult = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");
        } catch (ChannelException e) {
            serviceResult = new ServiceResult(ServiceResultType.CHANNEL_COMMUNICATION_FAILED, e);
        } catch (RemoteErrorException e) {
            serviceResult = new ServiceResult(ServiceResultType.DEVICE_REMOTE_ERROR, e);
        } catch (ProtocolException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_ERROR, e);
        } catch (LocalIoException e) {
            serviceResult = new ServiceResult(ServiceResultType.LOCAL_IO_ERROR, e);
        } catch (ProtocolConstructionException e) {
            serviceResult = new ServiceResult(ServiceResultType.PROTOCOL_CONSTRUCTION_ERROR, e);
        } catch (Exception e) {
            // Catches whatever the specific catches above miss.
            serviceResult = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        }
        // Runs on both the success and failure paths.
        setLoaderLogs(executingServiceConfig);
        return serviceResult;
    }
}
