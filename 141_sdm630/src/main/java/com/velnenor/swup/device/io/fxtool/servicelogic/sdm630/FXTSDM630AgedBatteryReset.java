/*
 * Resets the aged battery state on the connected device through the FxTool protocol and reports
 * the outcome as a ServiceResult. It initializes the service, sends the reset with the given
 * config, shuts the channel down, and only then marks the result SUCCESSFUL. Because the shutdown
 * sits inside the try block, it is skipped whenever an earlier step throws. A failed shutdown
 * falls into the catch blocks and becomes a failure result. Loader logs are collected on every
 * path.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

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
 * Class to reset aged battery
 */
class FXTSDM630AgedBatteryReset extends FXTSDM630ServiceLogic {

    FXTSDM630AgedBatteryReset(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    FXTSDM630AgedBatteryReset() {
    }

    @Override
    public ServiceResult execute(final ExecutingContext context, final ExecutingServiceConfig config) {
        // Every path that reaches the return replaces this value, so NOT_APPLICABLE never comes
        // back from this method.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            initService(context, config, false, false);

            log("Sending data to the device...");
            // The reset request is built from the executing config, and a device or channel error
            // here skips the shutdown and goes straight to the catch blocks.
            sendAgedBatteryReset(config);
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // The result is set only after this call, so an exception thrown during shutdown
            // yields a failure result rather than SUCCESSFUL.
            getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            result = new ServiceResult(ServiceResultType.SUCCESSFUL);
            log("...successfully finalized.");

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
        // Called outside the try block, so logs are gathered whether the service succeeded or
        // failed.
        setLoaderLogs(config);

        return result;
    }
}
