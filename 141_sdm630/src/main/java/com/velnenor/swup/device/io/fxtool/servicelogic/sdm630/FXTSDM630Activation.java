/*
 * Runs the activation service, which signs the SIM lock data for the connected device and reports
 * the outcome as a ServiceResult. After initService, the IMEI and the system info bytes read over
 * the FxTool sub-channel are passed to the utils' signSimlock. Each exception type is mapped to
 * its own result type, and the finally block always shuts the channel down. If that shutdown
 * fails, a success result becomes SERVICE_FAILED, while an earlier failure result is kept. Loader
 * logs are collected last, whatever the outcome.
 */
package com.velnenor.swup.device.io.fxtool.servicelogic.sdm630;

import com.sonyericsson.cs.logging.LoggerInterface;
import com.sonyericsson.cs.logging.LoggingHandler;
import com.velnenor.cs.device.io.fxtool.FxToolChannel;
import com.velnenor.cs.device.io.fxtool.FxToolProtocol;
import com.velnenor.cs.device.io.fxtool.servicelogic.api.FxToolServiceLogicUtils;
import com.velnenor.cs.device.io.generic.protocol.LocalIoException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolConstructionException;
import com.velnenor.cs.device.io.generic.protocol.ProtocolException;
import com.velnenor.cs.device.io.generic.protocol.RemoteErrorException;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingContext;
import com.velnenor.cs.device.io.generic.servicelogic.ExecutingServiceConfig;
import com.velnenor.cs.device.io.generic.servicelogic.SignSimlockException;
import com.velnenor.cs.ma.domain.identifier.IdentificationResult;
import com.velnenor.cs.ma.domain.service.ServiceResult;
import com.velnenor.cs.ma.domain.service.ServiceResultType;
import com.velnenor.cs.ma.fc.device.channel.ChannelException;

import java.io.IOException;

class FXTSDM630Activation extends FXTSDM630ServiceLogic {

    /**
     * Used only to record a failed shutdown, because that failure has no other place to go once
     * the result is set.
     */
    private static LoggerInterface aLogger = LoggingHandler.createLogger();

    /**
     * Constructor for the Activation.
     * @param protocol
     *            Protocol used for the channel.
     * @param utils
     *            Service logic utilities.
     */
    FXTSDM630Activation(FxToolProtocol protocol, FxToolServiceLogicUtils utils) {
        super(protocol, utils);
    }

    FXTSDM630Activation() {
    }

    @Override
    public ServiceResult execute(ExecutingContext context, ExecutingServiceConfig config) {
        // Every path that reaches the return replaces this value, either on success or in one of
        // the catch blocks.
        ServiceResult result = new ServiceResult(ServiceResultType.NOT_APPLICABLE);

        try {
            // Must run first, because the channel, protocol and identifiers read below are
            // obtained after this call.
            initService(context, config, false, false);

            log("Sending data to the device...");
            FxToolChannel fxc = getChannel().getSubChannel(FxToolChannel.class);
            FxToolProtocol protocol = getProtocol();
            // The signing input combines the IMEI from identification with system info bytes read
            // live from the device over the same sub-channel.
            IdentificationResult identifiers = getIdentifiers();
            // Signing goes through the ticket backend, whose failures arrive as SignSimlock
            // exceptions, mapped separately below.
            getUtils().signSimlock(fxc, context, config, protocol, identifiers.getIMEI(),
                    protocol.getSystemInfoBytes(fxc));
            log("...data sent successfully.");

            log("Finalizing service. Please allow up to 10 minutes for this step...");
            // Success is recorded before the real finalization, which is the shutdown in the
            // finally block and may still downgrade this result.
            result = new ServiceResult(ServiceResultType.SUCCESSFUL, "Activation executed!", null);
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
        } catch (SignSimlockException e) {
            result = new ServiceResult(ServiceResultType.SECS_SIMLOCK_SIGNING_FAILED, e);
        } catch (Exception e) {
            result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
        } finally {
            try {
                // Runs on both success and failure, so the device channel is shut down even after
                // an error in signing or initialization.
                getUtils().shutdown(getChannel().getSubChannel(FxToolChannel.class), getProtocol());
            } catch (IOException e) {
                aLogger.error("Failed to shutdown after running service", e);
                // Only a success is overwritten, so an earlier failure keeps its original type and
                // cause rather than showing the shutdown error.
                if (ServiceResultType.SUCCESSFUL == result.getType()) {
                    result = new ServiceResult(ServiceResultType.SERVICE_FAILED, e);
                }
            }
        }
        // Runs after the shutdown, so the collected logs cover the whole session including
        // finalization.
        setLoaderLogs(config);

        return result;
    }
}
